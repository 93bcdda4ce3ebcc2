package cz.briretia.smsforwarder.preferences;

/**
 * Determines what kind of application has to be started. (Camera or Viewer)
 */
public enum ApplicationType {
	/**
	 * Declaration order fixes ordinal(): CAMERA is 0, VIEWER is 1.
	 */
	CAMERA, VIEWER
}
