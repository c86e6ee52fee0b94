package com.galnovio.wonderfie.book.gui;

import com.galnovio.wonderfie.gui.BaseActivity;

/**
 * Chooses the page of a book ("bookId") to edit in the magazine page editor, which belongs to the
 * magazine screens; until they are joined this screen has no content of its own.
 */
public class BookPageSelectActivity extends BaseActivity {
}
