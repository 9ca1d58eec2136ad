/* Stand-in for the face-detection SDK's native library "face_detect" (a device engine that can't be
 * had here): it holds nothing, so that FaceDetectActivity's System.loadLibrary succeeds. */
int face_detect_stand_in;
