package com.galnovio.wonderfie.book;

import com.galnovio.wonderfiemsg.MsgTrigger;

/**
 * Receiver of the "wfAlbum" push messages (news about the member's books): kept in the same
 * message list as the system messages, where MessageAdapter shows them as book messages.
 */
public class BookTrigger extends MsgTrigger {
}
