/*
 * Application base class that adds nothing to CSAndroidApplication and inherits all of its
 * behaviour.
 */
package cs.rcherz;

import cs.android.CSAndroidApplication;

public class RcherzAndroidApplicationBase extends CSAndroidApplication {

}
