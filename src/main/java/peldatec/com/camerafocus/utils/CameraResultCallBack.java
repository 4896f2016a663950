package peldatec.com.camerafocus.utils;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraOptions;

/**
 * What CameraPerformer reports. Every hook is empty, so a caller overrides only the ones it needs.
 */
public class CameraResultCallBack {

    public void onStartTakePhoto() {
    }

    public void onCameraOpened(CameraOptions options) {
    }

    /**
     * canUse is false when the picture could not be written to filePath.
     */
    public void onImageSaved(String filePath, boolean canUse) {
    }

    public void onCameraError(CameraException e) {
    }

    /**
     * done is false when the picked image could not be copied to location.
     */
    public void onBrowseEnd(boolean done, String location) {
    }

    public void onTorchStateChanged(boolean on) {
    }
}
