/*
 * Converts where a face rectangle's center lies relative to a guide rectangle's center into a hint
 * byte from 37 to 40, for a given display rotation and camera facing. A result of 0 means the case
 * is not covered. The three methods are independent static functions with no shared state.
 */
package com.torrodor.camera.guide;

import android.graphics.RectF;
import android.hardware.Camera;

/**
 * 提示工具类，根据人脸框与提示框中心的相对位置计算提示值
 */
public final class DirectionHints
{
    /**
     * 计算方向提示值
     * @param face     人脸边框范围
     * @param guide    提示边框范围
     * @param rotation 旋转角度，支持0与270
     * @param facing   当前相机方向
     * @return  提示值37~40；其他旋转角度或中心重合时为0
     */
    public static byte getDirectionHint(final RectF face, final RectF guide, final int rotation, final int facing)
    {
        // The four branches test the quadrants by strict comparison, so a face center level with
        // the guide on either axis matches none of them and gives 0.
        boolean match = face.centerX() > guide.centerX() && face.centerY()  < guide.centerY();
        if(match){
            switch (rotation) {
                case 0:
                    // For example, at rotation 0, a face center (300, 100) against a guide center
                    // (200, 200) gives 40 on the back camera and 38 on the front.
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)40 : 38;
                case 270:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)37 : 39;
            }
        }
        else if(face.centerX() > guide.centerX() && face.centerY() > guide.centerY()){
            switch (rotation) {
                case 0:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)37 : 39;
                case 270:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)38 : 40;
            }
        }
        else if(face.centerX() < guide.centerX() && face.centerY() < guide.centerY()){
            switch (rotation) {
                case 0:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)39 : 37;
                case 270:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)40 : 38;
            }
        }
        else if(face.centerX() < guide.centerX() && face.centerY() > guide.centerY()){
            switch (rotation) {
                case 0:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)38 : 40;
                case 270:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)39 : 37;
            }
        }
        // Also reached for any rotation other than 0 and 270, including 90 and 180.
        return 0;
    }

    /**
     * 计算旋转提示值
     * @param face     人脸边框范围
     * @param guide    提示边框范围
     * @param rotation 旋转角度，支持0、90、180与270
     * @param facing   当前相机方向，后置相机时37与39互换
     * @return  提示值37或39；其他旋转角度时为0
     */
    public static byte getRotationHint(final RectF face, final RectF guide, final int rotation, final int facing)
    {
        // Only one axis is compared: y for rotations 0 and 180, x for 90 and 270. On a tie the
        // comparison is false, giving 39 at 0 and 270 and 37 at 180 and 90.
        byte angle = 0;
        switch (rotation) {
            case 0:
                angle = face.centerY() < guide.centerY() ? (byte)37 : 39;
                break;
            case 180:
                angle = face.centerY() < guide.centerY() ? 39 : (byte)37;
                break;
            case 270:
                angle = face.centerX() < guide.centerX() ? (byte)37 : 39;
                break;
            case 90:
                angle = face.centerX() < guide.centerX() ? 39 : (byte)37;
                break;
        }
        // The back camera swaps 37 and 39. For example, at rotation 90 a face x of 100 against a
        // guide x of 200 gives 39, which becomes 37.
        if(angle != 0 && facing == Camera.CameraInfo.CAMERA_FACING_BACK){
            switch (angle) {
                case 37:return 39;
                case 39:return 37;
            }
        }
        // 0 for any rotation outside 0, 90, 180 and 270.
        return angle;
    }

    /**
     * 计算斜向提示值
     * @param face     人脸边框范围
     * @param guide    提示边框范围
     * @param rotation 旋转角度，支持0、180与270
     * @param facing   当前相机方向
     * @return  提示值37~40；其他旋转角度或中心重合时为0
     */
    public static byte getDiagonalHint(final RectF face, final RectF guide, final int rotation, final int facing)
    {
        // Same quadrant test as getDirectionHint, but rotation 180 shares the rotation 0 results
        // and the values at rotation 0 differ. For example, a face above and right of the guide
        // gives 38 on the back camera and 40 on the front.
        boolean match = face.centerX() > guide.centerX() && face.centerY()  < guide.centerY();
        if(match){
            switch (rotation) {
                case 0:
                case 180:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)38 : 40;
                case 270:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)37 : 39;
            }
        }
        else if(face.centerX() > guide.centerX() && face.centerY() > guide.centerY()){
            switch (rotation) {
                case 0:
                case 180:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)39 : 37;
                case 270:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)38 : 40;
            }
        }
        else if(face.centerX() < guide.centerX() && face.centerY() < guide.centerY()){
            switch (rotation) {
                case 0:
                case 180:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)37 : 39;
                case 270:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)40 : 38;
            }
        }
        else if(face.centerX() < guide.centerX() && face.centerY() > guide.centerY()){
            switch (rotation) {
                case 0:
                case 180:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)40 : 38;
                case 270:
                    return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (byte)39 : 37;
            }
        }
        // Reached when the centers line up on either axis or when the rotation is not 0, 180 or
        // 270.
        return 0;
    }
}
