/*
 * Base adapter that remembers whether each item is collapsed and stores the flags in a private
 * shared-preferences file named after the concrete adapter class. Each item's flag sits under the
 * key prefix plus its stable id, and a collapse-all flag under the same prefix gives the default
 * for items that have no key yet. All of this needs the subclass to report stable ids; otherwise
 * items read as expanded and the toggle, collapse and expand methods do nothing.
 */
package com.vellavo.aaf.templates;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.vellavo.aaf.application.AAFApplication;

public abstract class RecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@                @@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ C O N S T A N T S @@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */

	private static final String COLLAPSE_ALL_ITEMS_KEY = "collapseAll.";


	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@              @@@@@@@@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ F I E L D S @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */

	protected AAFApplication application;


	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@                 @@@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ C O N S T R U C T O R S @@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */

	public RecyclerViewAdapter(AAFApplication application) {
		this.application = application;
	}


	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@                  @@@@@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ M E T H O D S @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */

	public boolean isItemCollapsed(int position) {
		if (hasStableIds()) {
			// Lookup goes from the item's own key to the collapse-all key and then to false.
			// Example with the empty prefix: item id 42 reads key "42"; if that is absent it reads
			// "collapseAll.", and if that is absent too the item is expanded.
			return application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean(getKeyPrefix() + getItemId(position), application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean(getKeyPrefix() + COLLAPSE_ALL_ITEMS_KEY, false));
		}
		else {
			return false;
		}
	}

	public void toggleItemCollapsed(int position) {
		if (hasStableIds()) {
			// Only this item's key is written, so an item still following collapse-all is stored
			// as expanded and the other items keep following the collapse-all flag.
			application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean(getKeyPrefix() + getItemId(position), ! isItemCollapsed(position)).commit();
			// Rebinds only this row so it redraws in its new state.
			notifyItemChanged(position);
		}
	}

	public void collapseAllItems() {
		if (hasStableIds()) {
			// Every key that starts with the prefix is forced to true. With the default empty
			// prefix that is every key in the file, including the collapse-all flag itself.
			for (String key : application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).getAll().keySet()) {
				if ((key.startsWith(getKeyPrefix()))) {
					application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
				}
			}
			// Setting the flag makes items without a stored key, such as ones added later, also
			// read as collapsed.
			application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean(getKeyPrefix() + COLLAPSE_ALL_ITEMS_KEY, true).commit();
			notifyDataSetChanged();
		}
	}

	public void expandAllItems() {
		if (hasStableIds()) {
			for (String key : application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).getAll().keySet()) {
				if ((key.startsWith(getKeyPrefix()))) {
					// Mirrors collapseAllItems: the matching stored flags become false, and then
					// the collapse-all default is cleared.
					application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean(key, false).commit();
				}
			}
			application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean(getKeyPrefix() + COLLAPSE_ALL_ITEMS_KEY, false).commit();
			notifyDataSetChanged();
		}
	}



	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@               @@@@@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ C A L L B A C K S @@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */

	public void refresh() {}

	/**
	 * Like the no-argument refresh above, which RecyclerViewActivity.refresh calls on an adapter
	 * already set, this is an empty hook for subclasses.
	 */
	public void refresh(int position) {}



    /*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@                 @@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@ G E T T E R S @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */

	protected String getSharedPreferencesName() {
		// Example: an adapter class named FooAdapter keeps its flags in "FooAdapter.sp", so each
		// concrete adapter class gets its own file.
		return getClass().getSimpleName() + ".sp";
	}

	protected String getKeyPrefix() {
		// A non-empty prefix keeps one adapter's item flags and collapse-all flag apart from other
		// keys in the same file.
		return "";
	}
}
