// Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
