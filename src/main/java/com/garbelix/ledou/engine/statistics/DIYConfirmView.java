/*
 * Builds a vertical feedback panel with a prompt, a text field capped at 50 characters and a row
 * holding an upload button and an ignore button. The IEupUserConfirmer getters expose these
 * pieces, so the feedback library can show the panel, attach its handling to the two buttons and
 * read the typed text as upload content.
 */
package com.garbelix.ledou.engine.statistics;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.feedback.eup.IEupUserConfirmer;

/**********************************************************

@function
- 自定义文本反馈

**********************************************************/

public class DIYConfirmView extends LinearLayout implements IEupUserConfirmer {
	private TextView tv = null;
	private EditText input = null;
	private Button okBtn;
	private Button noBtn;
	private final int MAX_TEXT_SIZE = 50;
	Context context;

	public DIYConfirmView(Context context) {
		super(context);
		this.context = context;

		this.setOrientation(LinearLayout.VERTICAL);

		tv = new TextView(context);
		tv.setText("可以自定义描述信息哦！");
		this.addView(tv);

		input = new EditText(context);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TEXT_SIZE) });
		this.addView(input);

		LinearLayout subLayout = new LinearLayout(context);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp_fw = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		subLayout.setLayoutParams(lp_fw);

		LayoutParams btn_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Both buttons share this params object, and weight 1 on each splits the row's width
		// equally between them.
		btn_lp.weight = 1;

		okBtn = new Button(context);
		okBtn.setLayoutParams(btn_lp);
		okBtn.setText("上传吧，亲！");
		subLayout.addView(okBtn);

		noBtn = new Button(context);
		noBtn.setLayoutParams(btn_lp);
		noBtn.setText("忽视!");
		subLayout.addView(noBtn);
		this.addView(subLayout);
	}

	@Override
	public View getContentView() {
		return this;
	}

	@Override
	public View getDoCancelClicker() {
		return this.noBtn;
	}

	@Override
	public View getDoUploadClicker() {
		return this.okBtn;
	}

	/**
	 * Returns the field's text at call time. It may be an empty string and is never longer than 50
	 * characters because of the length filter.
	 */
	@Override
	public String getUploadContent() {
		return input.getText().toString();
	}

}
