package com.talvabex.fragments;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;

import com.talvabex.helpers.ApiRequester;
import com.talvabex.network.ApiUrls;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Opened over a question screen once the camera and storage permissions are granted: takes a
 * picture with the front camera into SkillMap/Camera and queues it for upload with the screen's
 * context (ApiRequester sends queued attachment rows to the upload URL).
 */
public class CameraFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                takePicture(i);
                return;
            }
        }
    }

    private void takePicture(int cameraId) {
        try {
            Camera camera = Camera.open(cameraId);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, (data, shot) -> {
                shot.release();
                savePicture(data);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePicture(byte[] data) {
        if (getActivity() == null || data == null) return;
        String fileName = System.currentTimeMillis() + ".jpg";
        File folder = new File(Environment.getExternalStorageDirectory(), "SkillMap/Camera");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(data);
            JSONObject attachmentInfo = new JSONObject();
            attachmentInfo.put("fileName", fileName);
            attachmentInfo.put("context", getArguments().getString("intent_coming_from_screen_context"));
            attachmentInfo.put("contextId", getArguments().getString("intent_job_id_for_context_id"));
            new ApiRequester(getActivity()).queueRequest(new ApiUrls(getActivity()).getUploadImageUrl(), attachmentInfo, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
