package ru.peldatro.meanwhileinrussia;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.network.MeanwhileSpiceService;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.NotificationUtils;
import stubserver.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host, Robolectric, against the stand-in server: the host's part is binding
 * the request service; the rest goes through the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        // The app's singletons outlive a test in Robolectric's sandbox; each test starts clean.
        reset(UserProfile.class, "instance");
        reset(UserActions.class, "sInstance");
        reset(PreferenceUtil.class, "sSharedPreferences");
        reset(NotificationUtils.class, "_instance");
        server = StandInServer.start(0);
        System.setProperty("meanwhile.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        MeanwhileSpiceService service = Robolectric.setupService(MeanwhileSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MeanwhileSpiceService.class), service.onBind(null));
    }

    @After
    public void stopHost() {
        server.stop();
        System.clearProperty("meanwhile.server");
    }

    private static void reset(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds; requests answer on it.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The sandbox's clock stands still while idle, so the wait counts real sleeps (15 s).
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1500);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Calls the server as another client would; returns the body, or null for an empty one.
     */
    protected String http(String method, String path, String authorization, String contentType, byte[] body)
            throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        assertTrue(path + " answered " + c.getResponseCode(), c.getResponseCode() / 100 == 2);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.size() == 0 ? null : bytes.toString("UTF-8");
        }
    }

    /**
     * A user the server knows, e.g. signUp("vk=abc"); the JSON carries its id and token.
     */
    protected JsonObject signUp(String socialToken) throws IOException {
        return new JsonParser().parse(http("GET", "/auth", socialToken, null, null)).getAsJsonObject();
    }

    /**
     * A device fix at the point, taken now.
     */
    protected static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Takes the device's network down or brings it back, for the app and its request service.
     */
    protected void online(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity.getActiveNetworkInfo())
                .setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * The Authorization header of a user the server knows.
     */
    protected static String auth(JsonObject user) {
        return "Meanwhile=" + user.get("token").getAsString();
    }

    /**
     * Stores the user as signed in, as the app's sign-in does.
     */
    protected JsonObject signIn(String socialToken) throws IOException {
        JsonObject user = signUp(socialToken);
        UserProfile profile = UserProfile.getInstance();
        profile.setID(user.get("id").getAsString());
        profile.setName(user.get("name").getAsString());
        profile.setAccessToken(user.get("token").getAsString());
        return user;
    }

    /**
     * A small JPEG of one colour.
     */
    protected static byte[] jpeg(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    /**
     * Posts a picture as the given user; returns the post's id.
     */
    protected String addPost(JsonObject user, String description, double lat, double lng, byte[] jpeg)
            throws IOException {
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"description", description}, {"lat", "" + lat}, {"lng", "" + lng}, {"address", "Here"}};
        for (String[] field : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(jpeg);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        String answer = http("POST", "/post", auth(user),
                "multipart/form-data; boundary=" + boundary, body.toByteArray());
        return new JsonParser().parse(answer).getAsJsonObject().get("id").getAsString();
    }
}
