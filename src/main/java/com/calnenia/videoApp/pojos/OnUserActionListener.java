/*
 * Callback reporting either a resulting User or a failure message.
 */
package com.calnenia.videoApp.pojos;

public interface OnUserActionListener {
    void onSuccess(User user);

    void onFailure(String message);
}
