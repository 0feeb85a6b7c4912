/*
 * Callbacks a play request reports: start, parsed flash info, error, or a redirect that does not
 * match.
 */
package com.garbelix.ledou.engine.webview;

import com.garbelix.ledou.common.data.FlashInfo;

public interface PlayReqHandler {
    void    onStart();
    void    onFinish(final FlashInfo flashInfo);
    void    onError();
    void 	onNonQb(String urlStr);
}
