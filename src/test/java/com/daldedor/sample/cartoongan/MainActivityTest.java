/*
 * Drives MainActivity under Robolectric through the permission, camera and cartoon screens and
 * back home. Helpers start the activity, with or without the camera permission granted beforehand,
 * and idle the main looper so pending navigation runs. Other helpers read the current screen from
 * the nav host, feed an answer to the last permission request and fake the camera app's result.
 * Each test then clicks views and checks which fragment is the current destination.
 */
package com.daldedor.sample.cartoongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedor.sample.cartoongan.fragments.CameraFragment;
import com.daldedor.sample.cartoongan.fragments.CartoonFragment;
import com.daldedor.sample.cartoongan.fragments.PermissionsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static MainActivity start() {
    // setup takes the activity through create, start and resume; idling the looper then lets the
    // nav host's fragment transactions and the first screen's navigation finish before the test
    // looks.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static MainActivity startWithCamera() {
    // Granting before start means PermissionsFragment.onCreate finds the permission held and
    // navigates to the camera without asking.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    return start();
  }

  private static NavHostFragment navHost(MainActivity activity) {
    return (NavHostFragment) activity.getSupportFragmentManager()
        .findFragmentById(R.id.nav_host_fragment);
  }

  private static Fragment screen(MainActivity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    // The nav host's child fragment manager keeps the current destination as its primary
    // navigation fragment; idling first lets a navigation just set off by a click or a result
    // finish.
    return navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
  }

  private static void answerPermission(MainActivity activity, int result) {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // The answer array has one entry, matching the single CAMERA permission that
    // PermissionsFragment requests.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {result});
  }

  /** Takes a photo on the camera screen, the test answering the camera app with the given result. */
  private static void takePhoto(MainActivity activity, int resultCode, Bitmap photo) {
    screen(activity).requireView().findViewById(R.id.take_photo_button).performClick();
    // Clicking the button makes the contract start an ACTION_IMAGE_CAPTURE intent, which
    // Robolectric records instead of opening a camera app.
    Intent capture = shadowOf(activity).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // The photo goes in the data extra, where TakePicturePreview reads it for an OK result; a
    // cancelled result gives null to the callback.
    shadowOf(activity).receiveResult(capture, resultCode, new Intent().putExtra("data", photo));
  }

  private static Bitmap photo() {
    // Four different colours, one per pixel, let the checks tell where each part of the photo
    // ended up after resizing.
    Bitmap photo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    photo.setPixel(0, 0, Color.RED);
    photo.setPixel(1, 0, Color.GREEN);
    photo.setPixel(0, 1, Color.BLUE);
    photo.setPixel(1, 1, Color.WHITE);
    return photo;
  }

  @Test
  public void startAsksForTheCameraOnThePermissionsScreen() {
    MainActivity activity = start();
    assertTrue(screen(activity) instanceof PermissionsFragment);
    assertEquals(Manifest.permission.CAMERA,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void grantedPermissionMovesToTheCamera() {
    MainActivity asked = start();
    answerPermission(asked, PackageManager.PERMISSION_GRANTED);
    assertTrue(screen(asked) instanceof CameraFragment);

    // A second activity started with the permission already held reaches the camera without any
    // request.
    assertTrue(screen(startWithCamera()) instanceof CameraFragment);
  }

  @Test
  public void deniedPermissionStaysAndSaysSo() {
    MainActivity activity = start();
    answerPermission(activity, PackageManager.PERMISSION_DENIED);
    assertTrue(screen(activity) instanceof PermissionsFragment);
    assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void photoGoesToTheCartoonScreenAndACancelledOneStays() {
    MainActivity activity = startWithCamera();
    takePhoto(activity, Activity.RESULT_CANCELED, null);
    assertTrue(screen(activity) instanceof CameraFragment);

    takePhoto(activity, Activity.RESULT_OK, photo());
    Fragment cartoon = screen(activity);
    assertTrue(cartoon instanceof CartoonFragment);
    ImageView image = cartoon.requireView().findViewById(R.id.cartoon_image);
    assertTrue(image.getDrawable() instanceof BitmapDrawable);
  }

  /** The stand-in models are identities, so the cartoon is the photo resized to the model's size. */
  private static void assertCartoonOfPhoto(Fragment cartoon, int size) {
    ImageView image = cartoon.requireView().findViewById(R.id.cartoon_image);
    Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
    assertEquals(size, shown.getWidth());
    assertEquals(size, shown.getHeight());
    // For size 512, near is 128 and far is 384, so each sampled pixel lies inside one quadrant,
    // the area that one pixel of the 2×2 photo covers once scaled.
    int near = size / 4;
    int far = size - size / 4;
    assertEquals(Color.RED, shown.getPixel(near, near));
    assertEquals(Color.GREEN, shown.getPixel(far, near));
    assertEquals(Color.BLUE, shown.getPixel(near, far));
    assertEquals(Color.WHITE, shown.getPixel(far, far));
  }

  @Test
  public void cartoonScreenCartoonizesWithTheChosenModel() {
    MainActivity activity = startWithCamera();
    takePhoto(activity, Activity.RESULT_OK, photo());
    Fragment cartoon = screen(activity);
    // The dr choice is checked at first and gives 512 pixels square; fp16 then gives 224 and int8
    // 512 again.
    assertCartoonOfPhoto(cartoon, 512);
    cartoon.requireView().findViewById(R.id.model_fp16).performClick();
    assertCartoonOfPhoto(cartoon, 224);
    cartoon.requireView().findViewById(R.id.model_int8).performClick();
    assertCartoonOfPhoto(cartoon, 512);
  }

  @Test
  public void backHomeReturnsToTheOneCameraScreen() {
    MainActivity activity = startWithCamera();
    takePhoto(activity, Activity.RESULT_OK, photo());
    screen(activity).requireView().findViewById(R.id.back_home_button).performClick();
    assertTrue(screen(activity) instanceof CameraFragment);
    NavController navController = navHost(activity).getNavController();
    // The entry below the camera screen is the permissions screen, so going back home left no
    // cartoon screen or second camera screen on the stack.
    assertEquals(R.id.permissions_fragment,
        navController.getPreviousBackStackEntry().getDestination().getId());
  }
}
