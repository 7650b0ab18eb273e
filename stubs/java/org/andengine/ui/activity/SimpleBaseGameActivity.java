// Stand-in for AndEngine's SimpleBaseGameActivity.
package org.andengine.ui.activity;

import org.andengine.entity.scene.Scene;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
	@Override
	protected abstract void onCreateResources();
	@Override
	protected abstract Scene onCreateScene();
}
