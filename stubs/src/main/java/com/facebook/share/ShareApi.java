// Stand-in for the Facebook SDK's com.facebook.share.ShareApi, a sign-in service that cannot be had
// here: nobody is signed in, so every share is refused.
package com.facebook.share;

import android.util.Log;

import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    private static final String TAG = "ShareApi";

    private ShareApi() {
    }

    /**
     * Posts the content as the signed-in user. With nobody signed in it is refused: the callback
     * (which may be null) gets the error, and the post is not made.
     */
    public static void share(SharePhotoContent content, Callback callback) {
        Exception refusal = new IllegalStateException("Nobody is signed in: cannot share "
                + content.getPhotos().size() + " photo(s)");
        if (callback != null) {
            callback.onError(refusal);
        } else {
            Log.w(TAG, refusal.getMessage());
        }
    }

    /** Told how a share ended. */
    public interface Callback {
        void onError(Exception error);
    }
}
