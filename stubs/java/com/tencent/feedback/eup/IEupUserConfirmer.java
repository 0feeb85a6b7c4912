// Stand-in for the crash-report SDK (com.tencent.feedback): the dialog content that asks the
// user before a crash report is sent (implemented by DIYConfirmView).
package com.tencent.feedback.eup;

import android.view.View;

public interface IEupUserConfirmer {
	View getContentView();

	View getDoCancelClicker();

	View getDoUploadClicker();

	String getUploadContent();
}
