/*
 * Runs Facebook login, token refresh, sharing and app requests, both from Dart calls and from
 * FacebookWrapper's static methods, and checks the facebook-route messages sent back to Dart.
 * Results arrive later than the calls, so most checks wait for the newest message of a given type.
 * The test finds it by scanning the received list from its end. In these results success is 0 when
 * the action worked and -1 when a login failed or was cancelled.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;

import in.mellavo.Dart;
import in.mellavo.jigsaw_puzzle.MainActivity;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-in, sharing and requests through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Before
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dart.received();
    }

    /**
     * Waits until a facebook message of this type exists, then returns the newest one.
     */
    private static JSONObject awaitFacebook(String type) throws InterruptedException {
        Dart.waitFor(() -> facebook(type) != null);
        return facebook(type);
    }

    /**
     * Scans from the end so that a repeated type yields its latest message; returns null when no
     * facebook message has the type.
     */
    private static JSONObject facebook(String type) {
        List<JSONObject> messages = Dart.received();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).optString("route").equals("facebook") && messages.get(i).optString("type").equals(type)) {
                return messages.get(i);
            }
        }
        return null;
    }

    @Test
    public void loginFromDartSendsTheUserAndTokenBack() throws Exception {
        // Login answers true at once. The result arrives later with the current token, the
        // permissions asked for, and the user's id and name.
        assertEquals(true, Dart.call("facebook", "a", "login", "p", "email,public_profile").value);
        JSONObject login = awaitFacebook("login");
        assertEquals(0, login.getInt("success"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), login.getString("accessToken"));
        assertEquals("email,public_profile", login.getString("permissions"));
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), login.getString("id"));
        assertTrue(login.has("name"));
        assertEquals(true, Dart.call("facebook", "a", "isLoggedIn").value);

        // With a session open, the friends request returns its data under type api.
        FacebookWrapper.getPlayingFriends();
        assertEquals("friendsData1.json", awaitFacebook("api").getString("data"));

        Dart.call("facebook", "a", "logout");
        assertEquals(false, Dart.call("facebook", "a", "isLoggedIn").value);
    }

    @Test
    public void publishPermissionsAreAskedForApartAndAFailedOrCancelledLoginIsReported() throws Exception {
        // Publish permissions asked for alone succeed. Mixing them with email in one login fails
        // with success -1.
        Dart.call("facebook", "a", "login", "p", "publish_actions");
        assertEquals("publish_actions", awaitFacebook("login").getString("permissions"));

        Dart.call("facebook", "a", "logout");
        Dart.call("facebook", "a", "login", "p", "email,publish_actions");
        Dart.waitFor(() -> facebook("login").optInt("success") == -1);

        // A cancelled result sent through the callback is also reported as -1, making three login
        // messages in all.
        FacebookWrapper.sendLoginCallBack(FacebookWrapper.LOGIN_RESULT.CANCEL, null);
        assertEquals(-1, facebook("login").getInt("success"));
        assertEquals(3, Dart.received().stream().filter(m -> m.optString("type").equals("login")).count());
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeItIsSent() throws Exception {
        // A token expiring at time 0 is already expired, so refreshToken fetches a new one with
        // the same permissions. A second refresh, while that token is still valid, sends it back
        // unchanged.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "7", Set.of("email"), new Date(0)));
        Dart.call("facebook", "a", "refreshToken");
        JSONObject refreshed = awaitFacebook("refreshToken");
        assertNotEquals("old", refreshed.getString("accessToken"));
        assertEquals("email", refreshed.getString("permissions"));

        Dart.call("facebook", "a", "refreshToken");
        assertEquals(refreshed.getString("accessToken"), facebook("refreshToken").getString("accessToken"));
    }

    @Test
    public void sharesAndRequestsAnswerDartAndARequestNeedsRecipients() throws Exception {
        Dart.call("facebook", "a", "login", "p", "email");
        awaitFacebook("login");

        // The share's post id starts with the user id followed by an underscore.
        FacebookWrapper.shareLink("https://example.com/puzzle");
        JSONObject share = awaitFacebook("linkShare");
        assertEquals(0, share.getInt("success"));
        assertTrue(share.getString("postId").startsWith(AccessToken.getCurrentAccessToken().getUserId() + "_"));

        FacebookWrapper.appRequests("{\"message\":\"Join me\",\"to\":\"11,22\"}");
        JSONObject request = awaitFacebook("appRequest");
        assertEquals("11,22", request.getString("to"));
        assertEquals(0, request.getInt("success"));

        // A request with no to field is refused with a toast and sends no appRequest message, so
        // the count stays at the one from the request before.
        FacebookWrapper.appRequests("{\"message\":\"Join me\"}");
        Dart.received();
        assertEquals(1, Dart.received().stream().filter(m -> m.optString("type").equals("appRequest")).count());
        assertEquals("You have not selected any friends. Please select a friend to continue.", ShadowToast.getTextOfLatestToast());
    }
}
