package com.torrodor.camera.guide;

/**
 * Told when a face view takes its picture: one face, two faces or a group in the frame.
 */
public interface ActionListener {
    /**
     * Exactly one of these is called per picture, chosen by the face count.
     */
    void onSingleCapture();

    void onPairCapture();

    void onGroupCapture();
}
