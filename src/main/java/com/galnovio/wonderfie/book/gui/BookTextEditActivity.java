/*
 * Lets the user edit one string: the caller passes it as the "text" extra, which createBundle
 * builds. initView puts that text in the input field. The done button returns the edited text as
 * "result" with RESULT_OK and then finishes.
 */
package com.galnovio.wonderfie.book.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfiebook.R;

/**
 * Edits a text of a magazine page ("text"); done answers RESULT_OK with the text as "result".
 */
public class BookTextEditActivity extends BaseActivity {

    private EditText input;

    public static Bundle createBundle(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.book_text_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        input = (EditText) findViewById(R.id.book_text_input);
        String text = getIntent().getStringExtra("text");
        input.setText(text);
        // Moves the cursor after the last character so typing continues the text. A null extra
        // gives an empty field and position 0.
        input.setSelection(input.getText().length());
        findViewById(R.id.book_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", input.getText().toString());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
