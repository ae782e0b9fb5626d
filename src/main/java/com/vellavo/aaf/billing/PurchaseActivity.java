/*
 * Screen that presents a premium item: it lists description strings with ticks, shows a purchase
 * button labelled with the item's price when that is known, and starts buying the subclass's SKU
 * on click. Subclasses supply the SKU and the description string array. The screen closes itself
 * in onIabPurchaseFinished.
 */
package com.vellavo.aaf.billing;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFActivity;
import com.vellavo.aaf.billing.internal.Purchase;
import com.vellavo.aaf.security.SecuredActivity;

public class PurchaseActivity extends AAFActivity implements SecuredActivity {
    /**
     * Intent extra holding a string resource id, shown as a toast when the screen opens.
     */
    public final static String MESSAGE_KEY = "message";

    private ListView descriptionList;
    private Button purchaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);
        descriptionList = (ListView)findViewById(R.id.purchaseActivity_descriptionList);
        purchaseButton = (Button)findViewById(R.id.purchaseActivity_purchaseButton);

        // Optional title font, read from an asset path that the application supplies.
        if (application.getActivitiesTitleCustomFont() != null) {
            Typeface purchaseActivityTitleCustomFont = Typeface.createFromAsset(getAssets(),
                    application.getActivitiesTitleCustomFont());

            TextView purchaseActivityTitle = (TextView)findViewById(R.id.purchaseActivity_title);
            purchaseActivityTitle.setTypeface(purchaseActivityTitleCustomFont);
        }

        ArrayAdapter<CharSequence> descriptionListAdapter = ArrayAdapter.createFromResource(
                this, getDescriptionListStringArrayResourceId(), R.layout.list_item_simple_text_with_tick);
        descriptionList.setAdapter(descriptionListAdapter);

        // The price label needs a non-empty SKU, inventory details for it, and a non-empty price;
        // with getItemSku left at its null default, the plain label is always used.
        if(getItemSku() != null && !getItemSku().isEmpty() && inventory != null
                && inventory.hasDetails(getItemSku()) && inventory.getSkuDetails(getItemSku()).getPrice() != null
                && !inventory.getSkuDetails(getItemSku()).getPrice().isEmpty()) {
            purchaseButton.setText(String.format(getString(R.string.purchaseActivity_purchaseButtonWithPrice),
                    inventory.getSkuDetails(getItemSku()).getPrice()));
        } else {
            purchaseButton.setText(R.string.purchaseActivity_purchaseButton);
        }

        // The null check limits the toast to the first creation, so it is not shown again when the
        // activity is recreated from saved state.
        if(getIntent().hasExtra(MESSAGE_KEY) && savedInstanceState == null) {
            Toast.makeText(this, getIntent().getIntExtra(MESSAGE_KEY, 0), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {
            // The action-bar home button behaves like Back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void onPurchaseButtonClick(View view) {
        buyItem(getItemSku());
    }

    @Override
    public void onIabPurchaseFinished(Purchase purchase) {
        finish();
    }

    public String getItemSku() {
        return null;
    }

    // overridables
    public int getDescriptionListStringArrayResourceId() {return 0;}
}
