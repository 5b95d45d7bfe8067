package pk.brivolia.aldermin.CustomTools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * The recipients field of the email form: a MultiAutoCompleteTextView that layouts inflate.
 */
public class ChipsMutliAutoCmpltTxtvw extends MultiAutoCompleteTextView {

    public ChipsMutliAutoCmpltTxtvw(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one layout inflation calls; the one-argument form is for
     * creating the field in code.
     */
    public ChipsMutliAutoCmpltTxtvw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
