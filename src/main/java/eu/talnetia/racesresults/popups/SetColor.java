/*
 * Popup activity that lets the user pick one of twenty category colours and returns the choice as
 * the result code. onClick maps the tapped view to a CategoryColors constant and passes its
 * ordinal to setResult before finishing. The clicked flag stops the finish() override from
 * replacing that code with RESULT_OK. Closing without a choice, by back press or onBackFromPopup,
 * returns RESULT_OK.
 */
package eu.talnetia.racesresults.popups;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.appearance.CategoryColors;

public class SetColor extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set at the start of each click, so finish() keeps the chosen result code.
     */
    boolean clicked;

    public void onBackFromPopup(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        clicked = true;
        CategoryColors color = null;

        // View ids map by number: colorNN selects the constant numbered NN minus 50. For example,
        // color55 gives COLOR05 and color70 gives COLOR20.
        switch (view.getId()) {
            case R.id.color51:
                color = CategoryColors.COLOR01;
                break;
            case R.id.color52:
                color = CategoryColors.COLOR02;
                break;
            case R.id.color53:
                color = CategoryColors.COLOR03;
                break;
            case R.id.color54:
                color = CategoryColors.COLOR04;
                break;
            case R.id.color55:
                color = CategoryColors.COLOR05;
                break;
            case R.id.color56:
                color = CategoryColors.COLOR06;
                break;
            case R.id.color57:
                color = CategoryColors.COLOR07;
                break;
            case R.id.color58:
                color = CategoryColors.COLOR08;
                break;
            case R.id.color59:
                color = CategoryColors.COLOR09;
                break;

            // These cases set the result and finish inline instead of breaking. The outcome
            // matches the shared path below.
            case R.id.color60:
                setResult(CategoryColors.COLOR10.ordinal(), getIntent());
                finish();
                return;
            case R.id.color61:
                setResult(CategoryColors.COLOR11.ordinal(), getIntent());
                finish();
                return;
            case R.id.color62:
                setResult(CategoryColors.COLOR12.ordinal(), getIntent());
                finish();
                return;
            case R.id.color63:
                setResult(CategoryColors.COLOR13.ordinal(), getIntent());
                finish();
                return;
            case R.id.color64:
                setResult(CategoryColors.COLOR14.ordinal(), getIntent());
                finish();
                return;
            case R.id.color65:
                setResult(CategoryColors.COLOR15.ordinal(), getIntent());
                finish();
                return;
            case R.id.color66:
                setResult(CategoryColors.COLOR16.ordinal(), getIntent());
                finish();
                return;
            case R.id.color67:
                setResult(CategoryColors.COLOR17.ordinal(), getIntent());
                finish();
                return;
            case R.id.color68:
                setResult(CategoryColors.COLOR18.ordinal(), getIntent());
                finish();
                return;
            case R.id.color69:
                setResult(CategoryColors.COLOR19.ordinal(), getIntent());
                finish();
                return;
            case R.id.color70:
                color = CategoryColors.COLOR20;
                break;
            // An unrecognised view returns without a result and without finishing, although
            // clicked is already true.
            default:
                return;
        }
        // The ordinal is the constant's position in CategoryColors and is never negative, so it
        // cannot equal RESULT_OK (-1).
        setResult(color.ordinal(), getIntent());
        finish();
    }

    @Override
    public void finish() {
        // RESULT_OK is set here only when no colour was picked, so every exit path leaves some
        // result.
        if (!clicked) {
            setResult(RESULT_OK, getIntent());
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features have to be requested before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_set_color);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
