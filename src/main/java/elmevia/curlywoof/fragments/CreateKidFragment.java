/*
 * Lets the user create or edit a child's record (name, birthday, gender, picture) and save or
 * delete it through DbHelper. Calling setChild before the view is built switches to edit mode:
 * onCreateView then fills the widgets from that child and shows the delete button. A picture
 * arrives by one of two paths. A gallery pick with crop extras returns a bitmap directly under
 * PICTURE_CROP_DONE. A camera shot is written to a file from createMediaFile, and once
 * CAPTURE_IMAGE_DONE succeeds, performCrop sends that file to a crop activity whose result also
 * comes back as PICTURE_CROP_DONE. After a save or delete, the fragment tagged
 * "AppointmentFragment" is rebuilt and the back stack is popped.
 */
package elmevia.curlywoof.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import elmevia.curlywoof.R;
import elmevia.curlywoof.handler.DbHelper;
import elmevia.curlywoof.model.Child;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateKidFragment extends Fragment {

    /**
     * Current picture. It starts as the default drawable for a new child or as the child's own
     * picture in edit mode, and each successful crop result replaces it; saveKid stores whatever
     * it holds.
     */
    private Bitmap childPicture = null;
    /**
     * File the camera app writes the full photo into; set in takePhoto and read again in
     * onActivityResult and performCrop to hand that file to the crop activity.
     */
    private Uri pictureFileUri;
    /**
     * Child being edited; null means create mode. It is cleared after a save or delete.
     */
    private Child editChild;
    /**
     * Gender as last chosen by the radio button listeners; saveKid reads this field, not the
     * RadioGroup.
     */
    private Child.Gender gender;

    private static final String CameraAppDirectory = "PraxisApp";
    /**
     * Request code shared by the gallery pick and the camera crop, since both return the bitmap in
     * the "data" extra.
     */
    private static final int PICTURE_CROP_DONE = 1;
    /**
     * Request code for the camera capture; only its success leads on to performCrop.
     */
    private static final int CAPTURE_IMAGE_DONE = 2;

    public CreateKidFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_kid, container, false);

        /* GUI elements */

        // Handle radio buttons
        final RadioButton rbFemale = (RadioButton) view.findViewById(R.id.newKidRadioButtonFemale);
        rbFemale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gender = Child.Gender.FEMALE;
            }
        });
        final RadioButton rbMale = (RadioButton) view.findViewById(R.id.newKidRadioButtonMale);
        rbMale.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gender = Child.Gender.MALE;
            }
        });

        // handle buttons
        Button bCamera = (Button) view.findViewById(R.id.newKidButtonCamera);
        bCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto();
            }
        });

        Button bGallery = (Button) view.findViewById(R.id.newKidButtonGallery);
        bGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseFromGallery();
            }
        });

        Button bSave = (Button) view.findViewById(R.id.newKidButtonSave);
        bSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveKid();
            }
        });

        Button bDelete = (Button) view.findViewById(R.id.newKidButtonDelete);
        bDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new AlertDialog.Builder(getContext())
                        .setTitle("Kind löschen")
                        .setMessage("Möchten Sie das Kind wirklich löschen?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteChild();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // hide keyboard when text input not in focus anymore
        final EditText childNameEdit = (EditText) view.findViewById(R.id.newKidEditName);

        childNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Hides the soft keyboard when the name field loses focus, so it does not stay
                // open over the date picker and buttons.
                if (!hasFocus && view == childNameEdit) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        });

        //check girl as default
        final RadioGroup rg = (RadioGroup) view.findViewById(R.id.newKidRadioGroup);
        // Female is checked and stored first; in edit mode fillFieldsFromChild runs afterwards and
        // overrides both, so only a new child defaults to female.
        rg.check(rbFemale.getId());
        gender = Child.Gender.FEMALE;

        // Edit mode depends on setChild having been called before this method runs.
        if (editChild != null) {
            fillFieldsFromChild(view);
            bDelete.setVisibility(View.VISIBLE);
        } else {
            // get no photo picture for default
            childPicture = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.nofotoface);
        }

        return view;
    }

    /**
     * Copies editChild's picture, gender, name and birthday into the widgets. Calendar.MONTH is
     * zero-based, as DatePicker.updateDate expects, so it is passed through unchanged.
     */
    private void fillFieldsFromChild(View view) {
        EditText editName = (EditText) view.findViewById(R.id.newKidEditName);
        DatePicker datePickerDOB = (DatePicker) view.findViewById(R.id.newKidDatePicker);
        ImageView imageViewChild = (ImageView) view.findViewById(R.id.newKidImageKid);
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.newKidRadioGroup);

        childPicture = editChild.getPicture();
        gender = editChild.getGender();

        imageViewChild.setImageBitmap(childPicture);
        editName.setText(editChild.getName());
        datePickerDOB.updateDate(editChild.getBirthday().get(Calendar.YEAR), editChild.getBirthday().get(Calendar.MONTH), editChild.getBirthday().get(Calendar.DAY_OF_MONTH));

        if (editChild.getGender() == Child.Gender.MALE) {
            rg.check(view.findViewById(R.id.newKidRadioButtonMale).getId());
        } else {
            rg.check(view.findViewById(R.id.newKidRadioButtonFemale).getId());
        }

    }

    /*
    Let the user choose the child's picture from the gallery
    Contains the Cropping Activitiy
     */
    public void chooseFromGallery() {
        // The extras ask the picker to crop to a 256x256 square and to return the bitmap inline as
        // the "data" extra instead of writing a file; the result is handled under
        // PICTURE_CROP_DONE.
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageIntent.setType("image/*");
        pickImageIntent.putExtra("crop", "true");

        // quadratic cropping
        pickImageIntent.putExtra("outputX", 256);
        pickImageIntent.putExtra("outputY", 256);
        pickImageIntent.putExtra("aspectX", 1);
        pickImageIntent.putExtra("aspectY", 1);
        pickImageIntent.putExtra("scale", true);

        // get the image from gallery
        pickImageIntent.putExtra("return-data", true);
        startActivityForResult(pickImageIntent, PICTURE_CROP_DONE);
    }

    /*
    Sets Child for editing. If setChild is not called before Fragment is displayed, a new Child is created.
     */
    public void setChild(Child child) {
        // Must be called before the fragment's view is created to take effect; passing null leaves
        // the fragment in create mode.
        editChild = child;
    }

    /*
    Lets the user take the child's picture with the camera
    performCrop - perform a cropping of the image after taking it.
     */
    public void takePhoto() {
        // EXTRA_OUTPUT makes the camera write the full-size image to the file instead of returning
        // a thumbnail. When no file URI can be made, a toast is shown and the camera is not
        // launched.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        pictureFileUri = createMediaFile();

        if (pictureFileUri == null) {
            Toast toast = Toast.makeText(getActivity(),
                    "Systemfehler! Bild über Album hinzufügen!", Toast.LENGTH_LONG);
            toast.show();
        } else {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, pictureFileUri);
            startActivityForResult(camera, CAPTURE_IMAGE_DONE);
        }
    }

    /*
    Creates a Uri for a new image file in the public pictures directory, or null if storage is unavailable
     */

    private Uri createMediaFile() {
        // Returns null when external storage is not mounted or the subdirectory cannot be created.
        // The name is "IMG_" plus a timestamp to the second in yyyyMMdd_HHmmss form, so two photos
        // taken within the same second get the same file name.
        Uri fileUri = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    CameraAppDirectory);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return fileUri;
                }
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            fileUri = Uri.fromFile(mediaFile);
        }

        return fileUri;
    }

    /*
    Result is the image taken by the user or chosen from gallery
    Set the Image on the ImageView
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICTURE_CROP_DONE) {
            // A result without the cropped picture in its "data" extra keeps the current picture.
            if (resultCode == Activity.RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
                childPicture = (Bitmap) data.getExtras().getParcelable("data");
                // set bitmap scaled to height of ImageView in size of the Bitmap
                ImageView mImageView = (ImageView) getActivity().findViewById(R.id.newKidImageKid);
                Matrix matrix = new Matrix();

                // resize the bit map
                float scaleFactor = (float) mImageView.getHeight() / (float) childPicture.getHeight();
                matrix.postScale(scaleFactor, scaleFactor);

                // The scaled copy replaces childPicture, so the stored picture has the ImageView's
                // size rather than the 256x256 crop size.
                childPicture = Bitmap.createBitmap(childPicture, 0, 0, childPicture.getWidth(), childPicture.getHeight(), matrix, false);
                mImageView.setImageBitmap(childPicture);
            }

        } else if (requestCode == CAPTURE_IMAGE_DONE) {
            // A cancelled capture and a failed one both show the same toast.
            if (resultCode == Activity.RESULT_OK) {
                if (pictureFileUri != null)
                    performCrop();
                else {

                    Toast toast = Toast.makeText(getActivity(),
                            "Kamerafehler! Bild über Album hinzufügen!", Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(getActivity(),
                        "Kamerafehler! Bild über Album hinzufügen!", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }


    /*
    Call the developers crop activity to crop the taken image from camera.
     */

    private void performCrop() {

        // This method sends the photo just taken to the system crop activity, asking for a square
        // 256x256 bitmap returned inline. The result arrives under PICTURE_CROP_DONE, just as a
        // gallery pick does.
        if (pictureFileUri == null) {
            Toast toast = Toast.makeText(getActivity(),
                    "Kamerafehler! Bild über Album hinzufügen!", Toast.LENGTH_LONG);
            toast.show();
        } else {
            try {
                // If no installed activity handles this crop action, the catch block below shows a
                // toast instead.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // indicate image type and Uri
                cropIntent.setDataAndType(pictureFileUri, "image/*");
                // set crop properties
                cropIntent.putExtra("crop", "true");
                // indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                // indicate output X and Y
                cropIntent.putExtra("outputX", 256);
                cropIntent.putExtra("outputY", 256);
                // retrieve data on return
                cropIntent.putExtra("return-data", true);
                // start the activity - we handle returning in onActivityResult
                startActivityForResult(cropIntent, PICTURE_CROP_DONE);
            }
            // respond to users whose devices do not support the crop action
            catch (ActivityNotFoundException anfe) {
                Toast toast = Toast.makeText(getActivity(),
                        "Ihr Handy unterstützt kein Zuschneiden des Bildes!", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Only reached through the delete button, which onCreateView shows only in edit mode, so
     * editChild is set here.
     */
    private void deleteChild() {
        DbHelper db = DbHelper.getInstance(getActivity());

        db.deleteChild(editChild);
        editChild = null;

        // Detaching and reattaching the appointment fragment rebuilds its view, so it reflects the
        // changed children; nothing happens when no fragment has that tag.
        Fragment appointmentFragment = getFragmentManager().findFragmentByTag("AppointmentFragment");
        if (appointmentFragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(appointmentFragment);
            ft.attach(appointmentFragment);
            ft.commit();
        }
        // Removes this screen and returns to the previous entry on the back stack.
        getFragmentManager().popBackStack();
    }

    private void saveKid() {
        DbHelper db = DbHelper.getInstance(getActivity());

        // The widgets are looked up through the activity, so this needs the fragment's view to be
        // attached.
        String name = ((EditText) getActivity().findViewById(R.id.newKidEditName)).getText().toString();
        DatePicker datePicker = (DatePicker) getActivity().findViewById(R.id.newKidDatePicker);
        // Calendar.getInstance keeps the current time of day; only the year, month and day come
        // from the picker.
        Calendar birthday = Calendar.getInstance();
        birthday.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

        // In edit mode the existing child is updated in place; otherwise a new Child is inserted.
        if (editChild != null) {
            editChild.setName(name);
            editChild.setGender(gender);
            editChild.setBirthday(birthday);
            editChild.setPicture(childPicture);
            db.updateChild(editChild);
            editChild = null;
        } else {

            // generate child and insert into database
            Child newChild = new Child(name, gender, birthday, childPicture);
            db.addChild(newChild);
        }

        // Rebuilds the appointment fragment so it shows the saved data, as deleteChild does.
        Fragment appointmentFragment = getFragmentManager().findFragmentByTag("AppointmentFragment");
        if (appointmentFragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(appointmentFragment);
            ft.attach(appointmentFragment);
            ft.commit();
        }
        getFragmentManager().popBackStack();
    }

}
