/*
 * Stand-in for the media picker library's options (no registry here serves that library): only
 * what the app calls. It asks the platform's image picker, which does not crop.
 */
package vn.tungdx.mediapicker;

public class MediaOptions {
    private final boolean canSelectMultiPhoto;

    private MediaOptions(boolean canSelectMultiPhoto) {
        this.canSelectMultiPhoto = canSelectMultiPhoto;
    }

    public boolean canSelectMultiPhoto() {
        return canSelectMultiPhoto;
    }

    public static class Builder {
        private boolean canSelectMultiPhoto;

        /** Pictures come back uncropped from the platform's picker, whatever is asked here. */
        public Builder setIsCropped(boolean isCropped) {
            return this;
        }

        /** Without cropping there is no aspect ratio to fix. */
        public Builder setFixAspectRatio(boolean fixAspectRatio) {
            return this;
        }

        public Builder canSelectMultiPhoto(boolean canSelectMultiPhoto) {
            this.canSelectMultiPhoto = canSelectMultiPhoto;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(canSelectMultiPhoto);
        }
    }
}
