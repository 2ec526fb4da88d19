/*
 * A bottom sheet offering four comment-wall upload choices: take a photo, pick an existing image,
 * pick any file, or pick a video. The image and file choices start their picker at once; the
 * camera and video choices first request a permission through
 * UiUtils.requestPermissionWithRationale and continue in onRequestPermissionsResult when it is
 * granted. Every picker is started from the host activity, so results reach the activity's
 * onActivityResult under code 100 for camera, 200 for image, 300 for file and 400 for video. The
 * sheet dismisses itself after starting a picker.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.R;
import com.valreren.app.helpers.OptionListAdapter;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.next.bottom_sheet.BottomSheetAdapter;
import com.valreren.app.next.bottom_sheet.BottomSheetItem;
import com.valreren.app.next.bottom_sheet.BottomSheetListFragment;

import java.io.File;
import java.util.ArrayList;

public class UploadOptionsSheet extends BottomSheetListFragment {

    public static UploadOptionsSheet newInstance() {
        return new UploadOptionsSheet();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Returns null, meaning no dividers, when the fragment is detached and has no context.
        if (getContext() != null)
            return new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        else
            return null;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // The item id, not the list position, selects the action in the click switch below, so
        // reordering these lines does not change what each option does.
        ArrayList<BottomSheetItem> optionsList = new ArrayList<>();

        optionsList.add(new BottomSheetItem(0, getString(R.string.take_picture)));
        optionsList.add(new BottomSheetItem(1, getString(R.string.choose_existing_photo)));
        optionsList.add(new BottomSheetItem(2, getString(R.string.upload_file)));
        optionsList.add(new BottomSheetItem(3, getString(R.string.videos)));

        OptionListAdapter adapter = new BottomSheetAdapter();
        adapter.setItems(optionsList);
        adapter.setOnItemClickListener(new OptionListAdapter.OnItemClickListener<BottomSheetItem>() {
            @Override
            public void onItemClick(BottomSheetItem item, View view) {

                    FragmentActivity activity = getActivity();
                    // Clicks are ignored once the sheet has no activity.
                    if (activity != null)
                    switch (item.getId()) {
                        case 0:
                            // Request code 4000 ties this permission request to the 4000 case of
                            // onRequestPermissionsResult, where the capture intent is started. The
                            // sheet stays open until that case runs.
                            UiUtils.requestPermissionWithRationale(
                                    UploadOptionsSheet.this, 4000, Manifest.permission.CAMERA,
                                    getString(R.string.warning_perm_camera),
                                    getString(R.string.go_settings),
                                    getString(R.string.cancel));

                            break;
                        case 1:
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // The image chooser's result returns to the activity under code 200.
                            getActivity().startActivityForResult(Intent.createChooser(
                                    intent, "Select Picture"), 200);
                            dismiss();
                            break;
                        case 3:
                            // Storage permission is requested under code 5000; the video picker is
                            // launched from the 5000 case of onRequestPermissionsResult.
                            UiUtils.requestPermissionWithRationale(
                                    UploadOptionsSheet.this, 5000, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    // TODO: translation
                                    "[[no se han aceptado los permisos para poder añadir un video]]",
                                    getString(R.string.go_settings),
                                    getString(R.string.cancel));
                            break;
                        case 2:
                            // Accepts any MIME type; the result returns to the activity under code
                            // 300.
                            Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
                            intentFile.setType("*/*");
                            intentFile.addCategory(Intent.CATEGORY_DEFAULT);
                            activity.startActivityForResult(intentFile, 300);
                            dismiss();
                            break;
                    }
            }
        });

        return adapter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant is read back with checkSelfPermission rather than from grantResults. When it
        // is not granted, nothing is started and the sheet stays open.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String permission;
        FragmentActivity activity = getActivity();
        switch (requestCode) {
            case 4000:
                permission = Manifest.permission.CAMERA;
                if (activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    // The photo goes to a temp file exposed through the FileProvider authority
                    // package name plus ".provider". The file is passed as EXTRA_OUTPUT so the
                    // camera app writes the full image there.
                    File file = ValrerenSelectPhotoActivity.getTempFile(getActivity());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    activity.startActivityForResult(intent, 100);
                    dismiss();
                }
                break;
            case 5000:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                if (activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {

                    Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
                    intentFile.setType("video/*");
                    intentFile.addCategory(Intent.CATEGORY_DEFAULT);
                    activity.startActivityForResult(intentFile, 400);
                    dismiss();
                }
        }

    }



}
