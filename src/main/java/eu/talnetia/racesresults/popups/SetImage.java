/*
 * Popup activity that lets the user pick one of forty-five category icons and returns the choice
 * as the result code. onClick maps the tapped view to a CategoryIcons constant and passes its
 * ordinal to setResult, then finishes. The clicked flag stops the finish() override from replacing
 * that code with RESULT_OK. Closing without a choice, by back press or onBackFromPopup, returns
 * RESULT_OK, which is how the caller tells a cancel from a pick.
 */
package eu.talnetia.racesresults.popups;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.appearance.CategoryIcons;

public class SetImage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set at the start of each click, so finish() leaves the chosen ordinal as the result. Left
     * false, finish() falls back to RESULT_OK.
     */
    boolean clicked;

    /**
     * Hook for a back control in the popup layout; it goes through onBackPressed, so it returns
     * the same RESULT_OK as the system back key.
     */
    public void onBackFromPopup(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // This has to happen before finish() runs, because finish() checks it to decide whether to
        // overwrite the result.
        clicked = true;
        CategoryIcons image = null;

        // View ids map one to one by number: imageNN selects IMAGENN. For example, image07 gives
        // IMAGE07 and image45 gives IMAGE45. A new icon needs both a layout id and a case here.
        switch (view.getId()) {
            case R.id.image01:
                image = CategoryIcons.IMAGE01;
                break;
            case R.id.image02:
                image = CategoryIcons.IMAGE02;
                break;
            case R.id.image03:
                image = CategoryIcons.IMAGE03;
                break;
            case R.id.image04:
                image = CategoryIcons.IMAGE04;
                break;
            case R.id.image05:
                image = CategoryIcons.IMAGE05;
                break;
            case R.id.image06:
                image = CategoryIcons.IMAGE06;
                break;
            case R.id.image07:
                image = CategoryIcons.IMAGE07;
                break;
            case R.id.image08:
                image = CategoryIcons.IMAGE08;
                break;
            case R.id.image09:
                image = CategoryIcons.IMAGE09;
                break;
            case R.id.image10:
                image = CategoryIcons.IMAGE10;
                break;
            case R.id.image11:
                image = CategoryIcons.IMAGE11;
                break;
            case R.id.image12:
                image = CategoryIcons.IMAGE12;
                break;
            case R.id.image13:
                image = CategoryIcons.IMAGE13;
                break;
            case R.id.image14:
                image = CategoryIcons.IMAGE14;
                break;
            case R.id.image15:
                image = CategoryIcons.IMAGE15;
                break;
            case R.id.image16:
                image = CategoryIcons.IMAGE16;
                break;
            case R.id.image17:
                image = CategoryIcons.IMAGE17;
                break;
            case R.id.image18:
                image = CategoryIcons.IMAGE18;
                break;
            case R.id.image19:
                image = CategoryIcons.IMAGE19;
                break;
            case R.id.image20:
                image = CategoryIcons.IMAGE20;
                break;
            case R.id.image21:
                image = CategoryIcons.IMAGE21;
                break;
            case R.id.image22:
                image = CategoryIcons.IMAGE22;
                break;
            case R.id.image23:
                image = CategoryIcons.IMAGE23;
                break;
            case R.id.image24:
                image = CategoryIcons.IMAGE24;
                break;
            case R.id.image25:
                image = CategoryIcons.IMAGE25;
                break;
            case R.id.image26:
                image = CategoryIcons.IMAGE26;
                break;
            case R.id.image27:
                image = CategoryIcons.IMAGE27;
                break;
            case R.id.image28:
                image = CategoryIcons.IMAGE28;
                break;
            case R.id.image29:
                image = CategoryIcons.IMAGE29;
                break;
            case R.id.image30:
                image = CategoryIcons.IMAGE30;
                break;
            case R.id.image31:
                image = CategoryIcons.IMAGE31;
                break;
            case R.id.image32:
                image = CategoryIcons.IMAGE32;
                break;
            case R.id.image33:
                image = CategoryIcons.IMAGE33;
                break;
            case R.id.image34:
                image = CategoryIcons.IMAGE34;
                break;
            case R.id.image35:
                image = CategoryIcons.IMAGE35;
                break;
            case R.id.image36:
                image = CategoryIcons.IMAGE36;
                break;
            case R.id.image37:
                image = CategoryIcons.IMAGE37;
                break;
            case R.id.image38:
                image = CategoryIcons.IMAGE38;
                break;
            case R.id.image39:
                image = CategoryIcons.IMAGE39;
                break;
            case R.id.image40:
                image = CategoryIcons.IMAGE40;
                break;
            case R.id.image41:
                image = CategoryIcons.IMAGE41;
                break;
            case R.id.image42:
                image = CategoryIcons.IMAGE42;
                break;
            case R.id.image43:
                image = CategoryIcons.IMAGE43;
                break;
            case R.id.image44:
                image = CategoryIcons.IMAGE44;
                break;
            case R.id.image45:
                image = CategoryIcons.IMAGE45;
                break;
            // An unrecognised view returns without a result and without finishing, so the popup
            // stays open, though clicked is already true.
            default:
                return;
        }
        // The caller receives the ordinal, the constant's position in CategoryIcons, which is
        // never negative. It therefore cannot equal RESULT_OK (-1), and a cancel stays
        // distinguishable.
        setResult(image.ordinal(), getIntent());
        finish();
    }

    @Override
    public void finish() {
        // RESULT_OK is set here only when no icon was picked, so every way out of the activity
        // leaves some result for the caller.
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
        setContentView(R.layout.popup_set_image);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK explicitly before the default back handling closes the popup, so a back
        // press never carries an icon ordinal.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
