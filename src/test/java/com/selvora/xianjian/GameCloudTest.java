/*
 * Object-storage and media flows through the bridge, with StandInServer as the storage. Each test
 * starts the game without a login, invokes a method with bucket, region and exData, answers any
 * picker, camera or crop screen the app opens, and checks the reply and the stored bytes. Replies
 * come back under the method names the tests await: camera uploads reply as SelectImage2Cos, and
 * folder uploads reply as UploadImage2Cos.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Button;

import com.tellelix.Screen;
import com.tellelix.crop.MidCropActivity;

import org.robolectric.Robolectric;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameCloudTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = new Game();
        game.server.setRealNamePolicy(0);
        game.started();
    }

    @Test
    public void uploadDownloadAndDeleteGoThroughObjectStorage() throws Exception {
        game.invoke("UploadImage2Cos", "{\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"playerId\":\"p7\",\"exData\":\"x1\",\"imagePath\":[\""
                + game.image("photo.png").getAbsolutePath() + "\"]}");
        JsonObject uploaded = game.await("UploadImage2Cos");
        assertEquals("0", uploaded.get("code").getAsString());
        assertEquals("x1", uploaded.get("exData").getAsString());
        Map.Entry<String, com.google.gson.JsonElement> first = uploaded.getAsJsonObject("cosPaths").entrySet().iterator().next();
        String key = first.getKey();
        assertTrue(key.startsWith("/p7/"));
        // The server keeps objects under the bucket name plus the key, so this reads back what was
        // uploaded.
        byte[] stored = game.server.object("game-bucket" + key);
        assertTrue(stored.length > 0);

        File dir = new File(game.activity.getCacheDir(), "down");
        assertTrue(dir.mkdirs());
        game.invoke("DownloadImageByCos", "{\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"saveDirPath\":\""
                + dir.getAbsolutePath() + "\",\"exData\":\"x2\",\"cosPaths\":[\"" + key + "\"]}");
        assertEquals("0", game.await("DownloadImageByCos").get("code").getAsString());
        // The download lands in saveDirPath under the key's last path segment and must match the
        // stored bytes.
        assertArrayEquals(stored, Files.readAllBytes(new File(dir, new File(key).getName()).toPath()));

        game.invoke("DeleteImageByCos", "{\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"exData\":\"x3\",\"cosPaths\":[\"" + key + "\"]}");
        assertEquals("0", game.await("DeleteImageByCos").get("code").getAsString());
        // Deletion is checked on the server: the object lookup returns null afterwards.
        assertNull(game.server.object("game-bucket" + key));
    }

    private void grant(String... permissions) {
        // Grants through the shadow application, so the app's permission checks see these
        // permissions as held.
        shadowOf(game.activity.getApplication()).grantPermissions(permissions);
    }

    /** The picker or camera the app started gives this result back. */
    private Intent answer(String action, Intent result) {
        // Takes, and so consumes, the next activity started for a result, so each call answers
        // exactly one picker or camera launch.
        Intent started = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(game.activity).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    @Test
    public void aPhotoFromTheGalleryIsPreviewedThenUploaded() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        game.invoke("SelectImage2Cos", "{\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"playerId\":\"p8\",\"exData\":\"g\"}");
        answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(game.image("pick.png"))));
        Screen.await(() -> Screen.shows("上传"));
        Screen.tap("上传");
        JsonObject selected = game.await("SelectImage2Cos");
        assertEquals("0", selected.get("code").getAsString());
        // A single pick is expected to report two storage paths.
        assertEquals(2, selected.getAsJsonObject("cosPaths").size());
        // Newer Downloads pickers name the file itself in the document id.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // Registering a provider under the Downloads authority lets DocumentsContract treat the
        // picked URI as a document of that provider.
        shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        game.invoke("SelectImage2Cos", "{\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"playerId\":\"p8\",\"exData\":\"d\"}");
        answer(Intent.ACTION_GET_CONTENT, new Intent().setData(DocumentsContract.buildDocumentUri(
                downloads.providerInfo.authority, "raw:" + game.image("download.png").getAbsolutePath())));
        Screen.await(() -> Screen.shows("上传"));
        Screen.tap("上传");
        // Waits on exData rather than using await, because the earlier "g" reply already satisfies
        // await("SelectImage2Cos") and would be returned at once.
        Screen.await(() -> "d".equals(game.last("SelectImage2Cos").get("exData").getAsString()));
        assertEquals("0", game.last("SelectImage2Cos").get("code").getAsString());
    }

    @Test
    public void aPhotoFromTheCameraIsPreviewedThenUploaded() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.invoke("TakePicture2Cos", "{\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"playerId\":\"p8\",\"exData\":\"c\"}");
        // peek leaves the intent in place for answer to take later. The output URI is read from it
        // first, and the PNG is written there as a camera would.
        Intent started = shadowOf(game.activity).peekNextStartedActivityForResult().intent;
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = game.activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(game.image("camera.png").toPath()));
        }
        // The result carries no data because the picture is already at the output URI.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
        Screen.await(() -> Screen.shows("上传"));
        Screen.tap("上传");
        assertEquals("0", game.await("SelectImage2Cos").get("code").getAsString());
    }

    @Test
    public void aFileIsUploadedUnderTheGamesFolder() throws Exception {
        game.invoke("Upload2CosPath", "{\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"cosDirPath\":\"/logs/\",\"exData\":\"f\",\"filePaths\":[\""
                + game.image("log.png").getAbsolutePath() + "\"]}");
        // Upload2CosPath answers with an UploadImage2Cos message, and the stored key starts with
        // cosDirPath.
        JsonObject uploaded = game.await("UploadImage2Cos");
        assertEquals("0", uploaded.get("code").getAsString());
        assertTrue(uploaded.getAsJsonObject("cosPaths").keySet().iterator().next().startsWith("/logs/"));
    }

    @Test
    public void theProfilePhotoIsCroppedSavedAndUploadedWithTheGamesData() throws Exception {
        File saved = new File(game.activity.getCacheDir(), "profile/me.png");
        // Source 1 makes the app open the gallery picker, which the next line answers; w, h and
        // quality shape the file saved at imgPath.
        game.invoke("UpdateProfilePhoto", "{\"source\":1,\"imgPath\":\"" + saved.getAbsolutePath()
                + "\",\"isCircle\":true,\"w\":96,\"h\":96,\"quality\":90,\"playerId\":\"p9\",\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"exData\":\"avatar\"}");
        answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(game.image("face.png"))));
        // The crop screen is started without a result request, so it is taken with
        // getNextStartedActivity and built by hand from that intent.
        Intent crop = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(MidCropActivity.class.getName(), crop.getComponent().getClassName());
        MidCropActivity page = Robolectric.buildActivity(MidCropActivity.class, crop).setup().get();
        // Waits until the window has been laid out before the confirm button is clicked.
        Screen.await(() -> page.getWindow().getDecorView().getWidth() > 0);
        Screen.find(page.getWindow().getDecorView(), Button.class, b -> "确定".contentEquals(b.getText())).performClick();
        JsonObject photo = game.await("UpdateProfilePhoto");
        assertEquals("0", photo.get("code").getAsString());
        assertEquals("avatar", photo.get("exData").getAsString());
        // Extracts the Expires seconds from the presigned URL; the value may be at most one hour
        // ahead, plus 60 seconds of slack.
        String expires = photo.get("presignedURL").getAsString().replaceAll(".*[?&]Expires=(\\d+).*", "$1");
        assertTrue(Long.parseLong(expires) <= System.currentTimeMillis() / 1000 + 3600 + 60);
        // The cropped file saved at imgPath must have the requested width of 96.
        assertEquals(96, android.graphics.BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
    }

    @Test
    public void aRecordingIsEncodedToMp3AndUploaded() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        game.invoke("StartRecordAudio", "");
        // Gives the recorder 300 ms of input before it is stopped.
        Thread.sleep(300);
        game.invoke("StopRecordAudio", "{\"bucket\":\"game-bucket\",\"region\":\"cn-north-4\",\"playerId\":\"p5\",\"exData\":\"voice\"}");
        JsonObject result = game.await("RecordAudioResult");
        assertEquals("0", result.get("code").getAsString());
        String key = result.get("cosPath").getAsString();
        assertTrue(key.endsWith(".mp3"));
        byte[] mp3 = game.server.object("game-bucket" + key);
        // The object must begin with an MPEG audio frame sync: eleven set bits across the first
        // two bytes.
        assertTrue(mp3.length > 0 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);

        // The local recording is taken as the first file in the record/audio cache folder.
        File local = new File(game.activity.getExternalCacheDir(), "record/audio").listFiles()[0];
        game.invoke("PlayAudio", local.getAbsolutePath());
        // mSoundPool is private, so reflection reads it from the singleton to get its Robolectric
        // shadow.
        java.lang.reflect.Field field = MidRecordAudio.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        org.robolectric.shadows.ShadowSoundPool pool = shadowOf((android.media.SoundPool) field.get(MidRecordAudio.getInstance()));
        // Marks the path as loaded, as a real SoundPool would report, before asking whether it was
        // played.
        pool.notifyPathLoaded(local.getAbsolutePath(), true);
        assertTrue(pool.wasPathPlayed(local.getAbsolutePath()));
        game.invoke("StopPlayAudio", "");
    }
}
