/*
 * Abstract base for dashboard screens. On creation it either disables the action bar home button
 * or finds this screen's position in the page list by class name, then optionally loads a content
 * ad. Every creation is reported to AdLoader. The options menu gains an always-visible share
 * action. Other selected items go to AppConfig before the default handling.
 */
package com.mivorio.dev637672.app694053;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioActivity {

	// Current zero based index of the selected page
	int selectedIndex = -1;

	//Views
	private ImageView logoImage;


	/**
	 * Indicates whether this activity should display a content ad.
	 */
	protected abstract boolean shouldShowContentAd();


	/**
	 * Indicates whether this activity should hide the home button.
	 */
	protected abstract boolean shouldHideHomeButton();



	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (shouldHideHomeButton()) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				// Disable the home button
				actionBar.setHomeButtonEnabled(false);


			}
		} else {
			// Skipped if selectedIndex was set before onCreate. It stays -1 when no entry matches.
			if (selectedIndex == -1) {
				// Try and get index by name
				String[] pagesClassNames = getActivityClasses();
				String className = getClass().getName();
				String packagePrefix = getPackageName() + ".";
				for (int i = 0, count = pagesClassNames.length; i < count; i++) {
					// Entries are names relative to the package, so the prefix is added before
					// comparing. For example, entry "Foo" matches the class named package +
					// ".Foo".
					if (className.equals(packagePrefix + pagesClassNames[i])) {
						selectedIndex = i;
						break;
					}
				}
			}
		}
		if (shouldShowContentAd()) {
			LinearLayout adLayout = findViewById(R.id.contentAdLayout);

			AdLoader.loadContentAd(this, adLayout);
		}

		// Runs on every creation, whether or not an ad was requested above.
		AdLoader.onActivityCreated();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (logoImage != null) {
			logoImage.setImageDrawable(null);
			logoImage.setBackgroundDrawable(null);
			logoImage = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();


	}


	@Override
	protected void onPause() {
		super.onPause();

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();


	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		if (menuInflater != null) {
			menuInflater.inflate(R.menu.dashboard_options_menu , menu);
		}

		// Added in code after the menu resource is inflated, so share appears alongside the
		// inflated items.
		MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
		if (item != null) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(R.drawable.ic_share_black_24dp);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Share is handled here. Other ids go to AppConfig.handleMenuItem first, and reach the
		// default handler only when that returns false.
		if (id == R.id.share) {
            startActivity(PlatformChecks.createShareIntent(this));
            return true;
        }
		return AppConfig.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
}
