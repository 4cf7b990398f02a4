/*
 * Covers the member pane of the main screen and the member add/edit activity under Robolectric.
 * Members are seeded with AppStart.storeMembers or created on the add screen, pane rows are driven
 * by their edit and delete buttons, and the avatar goes through the crop activity with camera and
 * gallery results. A save finishes with result code 2111, and AppStart.back hands it to the main
 * screen before the pane, the title and the Database rows are compared. MainActivity.change is
 * static and some tests set it to 7 to reach the refusals, so tearDown resets it to 0 after every
 * test.
 */
package com.prilatec.tempsense.acts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prilatec.tempsense.AppStart;
import com.prilatec.tempsense.MainActivity;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.bean.TempInfo;
import com.prilatec.tempsense.db.Database;
import com.prilatec.tempsense.utils.FileUtils;
import com.prilatec.tempsense.utils.TimeUtils;
import com.prilatec.tempsense.view.DateTimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;

import static com.prilatec.tempsense.AppStart.openMemberPane;
import static com.prilatec.tempsense.AppStart.text;
import static com.prilatec.tempsense.AppStart.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member jobs from the main screen: add, edit, avatar, delete and switch.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    @After
    public void tearDown() {
        // @After runs even when a test fails, so a failing test cannot leave the value set for the
        // next test.
        MainActivity.change = 0;
    }

    private static List<MemberInfo> stored() {
        // Reads the Database directly, so assertions check what was stored rather than what is
        // shown.
        return Database.getInstance().getMemberList();
    }

    /** Ann, Bob and Cleo in the database, each with a reading and, if asked, an avatar file, then the main screen. */
    private static MainActivity mainWithAnnBobAndCleo(boolean avatars) {
        AppStart.storeMembers("Ann", "Bob", "Cleo");
        // These headers are the keys that queryTempDate and the avatar file names use later in the
        // tests.
        String[] headers = {"ann", "bob", "cleo"};
        for (int i = 0; i < headers.length; i++) {
            // One reading per member, at 300000, 600000 and 900000 ms, so delete can check that
            // Bob's readings are gone.
            Database.getInstance().addTemp(new TempInfo(headers[i], 300000L * (i + 1), 37.5));
            // An 8×8 bitmap saved in the photo path under the member's header, so delete can check
            // the file is gone.
            if (avatars) FileUtils.saveFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), FileUtils.getPhotoSavePath(), headers[i]);
        }
        return AppStart.main().get();
    }

    private static void clickRowButton(MainActivity main, int row, int button) {
        openMemberPane(main);
        ((ListView) main.findViewById(R.id.member_list)).getChildAt(row).findViewById(button).performClick();
        AppStart.idle();
    }

    /** The name a row of the member pane shows. */
    private static String rowName(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.member_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.member_name)).getText().toString();
    }

    private static ActivityController<MemberAddAct> openAdd(MainActivity main) {
        main.findViewById(R.id.add_empty).performClick();
        AppStart.idle();
        return AppStart.open(main, MemberAddAct.class);
    }

    private static ActivityController<CropAct> openCrop(ActivityController<MemberAddAct> add, int source) {
        add.get().findViewById(R.id.header_add).performClick();
        AppStart.idle();
        // source names the option to click: photo_header_add starts the camera, photos_header_add
        // starts a pick.
        AppStart.click(text(source));
        return AppStart.open(add.get(), CropAct.class);
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void save(MainActivity main, ActivityController<MemberAddAct> add, String name) {
        ((EditText) add.get().findViewById(R.id.name_add_et)).setText(name);
        add.get().findViewById(R.id.save_add).performClick();
        AppStart.idle();
        // The add or edit screen must have finished with 2111 before back hands the result to
        // main.
        assertEquals(2111, shadowOf(add.get()).getResultCode());
        AppStart.back(main, add);
    }

    @Test
    public void addStoresTheMemberAndRefusesAnEmptyOrUsedName() {
        AppStart.reset();
        MainActivity main = AppStart.main().get();
        ActivityController<MemberAddAct> add = openAdd(main);
        AppStart.click(text(R.string.save_add_text));
        // Saving with an empty name is refused with a toast.
        assertEquals(text(R.string.name_error_hint), ShadowToast.getTextOfLatestToast());
        AppStart.click(text(R.string.female));
        AppStart.click(text(R.string.hint_bir_add));
        // Confirming the birth date picker without moving it still fills the field, which the next
        // line checks.
        AppStart.click(text(R.string.ok));
        String birthday = ((TextView) add.get().findViewById(R.id.bir_add_et)).getText().toString();
        assertFalse(birthday.isEmpty());
        save(main, add, "Ann");
        assertEquals("Ann", title(main));
        openMemberPane(main);
        assertEquals("Ann", rowName(main, 0));
        MemberInfo ann = stored().get(0);
        // Choosing female is stored as sex 1.
        assertEquals(1, ann.getSex());
        assertEquals(birthday, TimeUtils.longToString(ann.getBir(), "yyyy-MM-dd"));

        AppStart.find(text(R.string.member_add)).performClick(); // the list's footer
        AppStart.idle();
        add = AppStart.open(main, MemberAddAct.class);
        ((EditText) add.get().findViewById(R.id.name_add_et)).setText("Ann");
        AppStart.click(text(R.string.save_add_text));
        // The name Ann is already taken, so the save is refused and the count below stays at 1.
        assertEquals(text(R.string.name_member_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
    }

    @Test
    public void anEditAfterAnAddIsStoredAndShownInTheRowAndAfterARestart() {
        MainActivity main = mainWithAnnBobAndCleo(false);
        openMemberPane(main);
        AppStart.find(text(R.string.member_add)).performClick(); // the list's footer
        AppStart.idle();
        save(main, AppStart.open(main, MemberAddAct.class), "Dora");
        // Dora's row is fourth in the pane, after the three seeded members.
        clickRowButton(main, 3, R.id.member_edit);
        ActivityController<MemberAddAct> edit = AppStart.open(main, MemberAddAct.class);
        assertEquals("Dora", ((EditText) edit.get().findViewById(R.id.name_add_et)).getText().toString());
        // Save stays unclickable until a field changes; choosing female is enough to enable it.
        assertFalse(edit.get().findViewById(R.id.save_add).isClickable());
        AppStart.click(text(R.string.female));
        assertTrue(edit.get().findViewById(R.id.save_add).isClickable());
        save(main, edit, "Dora-Lee");
        assertEquals("Dora-Lee", rowName(main, 3));
        MemberInfo dora = stored().get(0); // her header, the time she was added, sorts before the letters
        assertEquals("Dora-Lee", dora.getName());
        assertEquals(1, dora.getSex());
        openMemberPane(AppStart.main().get()); // a restart
        assertNotNull(AppStart.find("Dora-Lee"));
    }

    @Test
    public void anEditToAnotherMembersNameIsRefused() {
        MainActivity main = mainWithAnnBobAndCleo(false);
        // Row 1 is Bob. Renaming him to Ann is refused, and his stored name stays.
        clickRowButton(main, 1, R.id.member_edit);
        ActivityController<MemberAddAct> edit = AppStart.open(main, MemberAddAct.class);
        ((EditText) edit.get().findViewById(R.id.name_add_et)).setText("Ann");
        edit.get().findViewById(R.id.save_add).performClick();
        AppStart.idle();
        assertEquals(text(R.string.name_member_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", stored().get(1).getName());
    }

    @Test
    public void aCameraPictureIsCroppedSavedUnderTheHeaderNameAndShown() {
        AppStart.reset();
        MainActivity main = AppStart.main().get();
        ActivityController<MemberAddAct> add = openAdd(main);
        ActivityController<CropAct> crop = openCrop(add, R.string.photo_header_add);
        ShadowActivity.IntentForResult camera = shadowOf(crop.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The camera's picture is handed back as a Bitmap in the "data" extra of the result
        // intent.
        shadowOf(crop.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        AppStart.click(text(R.string.ok));
        AppStart.back(add.get(), crop);
        // The 160×120 picture shows 240 wide after cropping. The same width on disk and in the
        // pane row shows the cropped image is what gets saved.
        assertEquals(240, shown((ImageView) add.get().findViewById(R.id.header_add)).getWidth());
        save(main, add, "Ann");
        String header = stored().get(0).getHeader();
        // The avatar file is named after the member's header in the photo save path.
        assertEquals(240, FileUtils.getDiskBitmap(FileUtils.getPhotoSavePath() + "/" + header).getWidth());
        ListView list = main.findViewById(R.id.member_list);
        assertEquals(240, shown((ImageView) list.getChildAt(0).findViewById(R.id.member_header)).getWidth());
    }

    @Test
    public void aGalleryPictureIsReadThroughItsUri() throws Exception {
        AppStart.reset();
        ActivityController<CropAct> crop = openCrop(openAdd(AppStart.main().get()), R.string.photos_header_add);
        ShadowActivity.IntentForResult pick = shadowOf(crop.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 100×300 PNG; PNG compression ignores the quality argument.
        Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The shadow resolver answers this content Uri with the PNG bytes, so the crop screen
        // reads the picture through the Uri.
        shadowOf(crop.get().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppStart.click(text(R.string.ok));
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        // The crop screen returns RESULT_OK with the cropped picture as the parcelable "Avatar"
        // extra.
        assertNotNull(shadowOf(crop.get()).getResultIntent().getParcelableExtra("Avatar"));
    }

    @Test
    public void deleteRemovesTheMemberItsReadingsAndAvatarMovesTheChoiceButNotWhileConnected() {
        MainActivity main = mainWithAnnBobAndCleo(true);
        openMemberPane(main);
        // Bob is selected before his row is deleted, so the test also shows where the selection
        // goes afterwards.
        AppStart.click("Bob");
        clickRowButton(main, 1, R.id.member_delete);
        assertEquals(2, stored().size());
        assertEquals(0, Database.getInstance().queryTempDate("bob").length);
        assertFalse(new File(FileUtils.getPhotoSavePath(), "bob").exists());
        assertEquals("Cleo", rowName(main, 1));
        // getCount includes the footer, so two members give 3.
        assertEquals(3, ((ListView) main.findViewById(R.id.member_list)).getCount()); // Ann, Cleo and the footer
        assertEquals("Ann", title(main)); // the list selects its first row, and the menu and a restart follow it
        main.findViewById(R.id.operate_toolbar_iv).performClick();
        AppStart.idle();
        AppStart.click(text(R.string.temp_menu_title));
        // The temperature menu starts an activity with the selected member's MemberInfo in the
        // "MemberInfo" extra.
        assertEquals("Ann", ((MemberInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("MemberInfo")).getName());
        // A fresh main screen reads the stored choice back, which is the restart checked here.
        main = AppStart.main().get();
        assertEquals("Ann", title(main));
        MainActivity.change = 7; // a thermometer is connected for Ann, the selected member
        clickRowButton(main, 0, R.id.member_delete);
        // While change is set, delete is refused: the member, its reading and its avatar file all
        // stay.
        assertNotNull(AppStart.find(text(R.string.member_not_del)));
        assertEquals(2, stored().size());
        assertEquals(1, Database.getInstance().queryTempDate("ann").length);
        assertTrue(new File(FileUtils.getPhotoSavePath(), "ann").isFile());
    }

    @Test
    public void switchKeepsTheChoiceButNotWhileConnected() {
        MainActivity main = mainWithAnnBobAndCleo(true);
        openMemberPane(main);
        AppStart.click("Bob");
        assertEquals("Bob", title(main));
        // MEMBER_POSITION holds the selected row index, and Bob's row is 1.
        assertEquals(1, main.mSP.getInt("MEMBER_POSITION", 0));
        MainActivity.change = 7; // a thermometer is connected for Bob
        openMemberPane(main);
        AppStart.click("Ann");
        // While change is set, switching is refused: the title and the stored position stay Bob's.
        assertNotNull(AppStart.find(text(R.string.member_not_switch)));
        assertEquals("Bob", title(main));
        assertEquals(1, main.mSP.getInt("MEMBER_POSITION", 0));
    }

    /** The date the birth date picker's year, month and day wheels show. */
    private static String wheels(DateTimePicker picker) {
        // Locale.ROOT keeps the digits ASCII whatever the default locale is. The month wheel's
        // value is used as it is, so the match with 1990-05-03 shows May as 5.
        return String.format(Locale.ROOT, "%d-%02d-%02d", ((NumberPicker) picker.findViewById(R.id.year)).getValue(),
                ((NumberPicker) picker.findViewById(R.id.month)).getValue(),
                ((NumberPicker) picker.findViewById(R.id.day)).getValue());
    }

    @Test
    public void theBirthDatePickerOpensOnTheStoredDateReadsAsItsWheelsShowAndFollowsTheDayTheUserScrollsTo() {
        AppStart.storeMembers("Ann");
        MemberInfo ann = stored().get(0);
        ann.setBir(TimeUtils.stringToLong("1990-05-03", "yyyy-MM-dd"));
        // Stored before the main screen opens, so the edit screen shows this birth date.
        Database.getInstance().updateMember(ann);
        MainActivity main = AppStart.main().get();
        clickRowButton(main, 0, R.id.member_edit);
        MemberAddAct edit = AppStart.open(main, MemberAddAct.class).get();
        // Tapping the shown date text opens the picker on that date.
        AppStart.click("1990-05-03");
        DateTimePicker picker = ReflectionHelpers.getField(edit, "dateTimePicker");
        assertEquals("1990-05-03", wheels(picker));
        // The millis the picker reports, formatted back, must give the same date the wheels show.
        assertEquals(wheels(picker), TimeUtils.longToString(picker.getCurrentDateInTimeMillis(), "yyyy-MM-dd"));
        AppStart.click(text(R.string.ok)); // unmoved, the stored date stays and there is nothing to save
        assertEquals("1990-05-03", ((TextView) edit.findViewById(R.id.bir_add_et)).getText().toString());
        assertFalse(edit.findViewById(R.id.save_add).isClickable());
        AppStart.click("1990-05-03");
        // Only the day wheel moves. The year and month stay, as the next line checks.
        AppStart.spin(picker.findViewById(R.id.day), 20); // a scroll
        assertEquals("1990-05-20", wheels(picker));
        assertEquals(wheels(picker), TimeUtils.longToString(picker.getCurrentDateInTimeMillis(), "yyyy-MM-dd"));
    }
}
