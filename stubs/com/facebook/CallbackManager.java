// Stand-in for the Facebook SDK, a sign-in service (not served).
// The stand-in's sign-in and dialogs answer at once, so no activity result is theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
