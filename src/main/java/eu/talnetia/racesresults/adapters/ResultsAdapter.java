/*
 * Shows a list of race results as item_result rows in a RecyclerView, turning each RaceResult into
 * a dated card with sport, length, time, placing, percentage, note and link. For every row,
 * onBindViewHolder opens a ResultsStore to look up the sport's name, the global unit parameter,
 * the sport's colour and icon pair and its smaller-units flag, then formats each group of fields
 * and hides any group whose values are empty. Tapping a row copies every field of the result into
 * an Intent for ResultsPopup, started through the fragment with request code 10 so that fragment
 * receives the outcome. Buttons on the row switch between the summary area and the longer note,
 * and open the result's link in another app. ResultViewHolder looks up all row views once per
 * inflated row so binding only sets text, images and visibility.
 */
package eu.talnetia.racesresults.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.talnetia.racesresults.R;
import eu.talnetia.racesresults.appearance.CategoryColors;
import eu.talnetia.racesresults.appearance.CategoryIcons;
import eu.talnetia.racesresults.database.ResultsStore;
import eu.talnetia.racesresults.fragments.RaceResultsFragment;
import eu.talnetia.racesresults.model.RaceResult;
import eu.talnetia.racesresults.model.StringPair;
import eu.talnetia.racesresults.popups.ResultsPopup;
import eu.talnetia.racesresults.filter.DateFormats;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultViewHolder> {

    private Context context;
    private RaceResultsFragment fragment;
    private List<RaceResult> results;

    /**
     * Parses the stored text form of each result's date; this is the shared instance held by
     * DateFormats, not a copy made for this adapter.
     */
    private SimpleDateFormat dateFormat = DateFormats.storedDate;

    /**
     * The fragment, not the context, launches the edit popup and the link viewer, so the popup's
     * reply is delivered to that fragment.
     */
    public ResultsAdapter(List<RaceResult> results, Context context, RaceResultsFragment fragment)
    {
        this.results    = results;
        this.context    = context;
        this.fragment   = fragment;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(final ResultViewHolder holder, final int position) {
        final RaceResult result = results.get(position);
        // Medium date style in the device's locale; it formats the day shown at the start of the
        // date line.
        final DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);

        // The listener captures the bound position and reads the result from the list again at tap
        // time, not the object bound above.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RaceResult result = results.get(position);

                // Each extra is keyed by a plain string; whatever reads this intent has to use
                // exactly these key names.
                Intent openResultPopupIntent = new Intent(context, ResultsPopup.class);
                openResultPopupIntent.putExtra("dialogType", "Edit");
                openResultPopupIntent.putExtra("resultId", result.getResultId());
                openResultPopupIntent.putExtra("resultDate", result.getResultDate());
                openResultPopupIntent.putExtra("resultNote", result.getResultNote());
                openResultPopupIntent.putExtra("resultSport", result.getResultSport());
                openResultPopupIntent.putExtra("resultLengthKm", result.getResultLengthKm());
                openResultPopupIntent.putExtra("resultLengthM", result.getResultLengthM());
                openResultPopupIntent.putExtra("resultTime", result.getResultTime());
                openResultPopupIntent.putExtra("resultTimeHour", result.getResultTimeHours());
                openResultPopupIntent.putExtra("resultTimeMinute", result.getResultTimeMinutes());
                openResultPopupIntent.putExtra("resultTimeSecond", result.getResultTimeSeconds());
                openResultPopupIntent.putExtra("resultPosition", result.getResultPosition());
                openResultPopupIntent.putExtra("resultAmount", result.getResultAmount());
                openResultPopupIntent.putExtra("resultPercentage", result.getResultPercentage());
                openResultPopupIntent.putExtra("resultNoteMore", result.getResultNoteMore());
                openResultPopupIntent.putExtra("resultUrl", result.getResultUrl());
                openResultPopupIntent.putExtra("resultCategoryPosition", result.getResultCategoryPosition());
                openResultPopupIntent.putExtra("resultCategoryAmount", result.getResultCategoryAmount());
                openResultPopupIntent.putExtra("resultLocation", result.getResultLocation());
                openResultPopupIntent.putExtra("resultUnfinished", result.getResultUnfinished());

                // Request code 10 comes back to the fragment's onActivityResult, which tells this
                // edit popup's reply apart from other requests.
                fragment.startActivityForResult(openResultPopupIntent, 10);
            }
        });

        String categorySportKey = result.getResultSport();
        String categorySportNameText = "";
        int unitOfMeasure = 0;
        String categoryUnits = "";

        // A store is opened for each bind and closed right after the four lookups, so no
        // connection stays open between rows.
        ResultsStore resultsStore = new ResultsStore(context);
        resultsStore.open();
        categorySportNameText = resultsStore.getSportName(categorySportKey);
        // A value of 0 selects the kilometre length field further down; any other value selects
        // the metre field.
        unitOfMeasure = resultsStore.getParameter("PARAMETER_UNIT");
        // The pair's key picks the colour category and its value picks the icon category when
        // images are set at the end of this method.
        StringPair categorySportAppearance = resultsStore.checkSportColorAndImage(categorySportKey);
        // Compared with "0" below: "0" keeps a kilometre length as kilometres, any other value
        // shows it in metres.
        categoryUnits = resultsStore.getSportSmallerUnits(categorySportKey);
        resultsStore.close();

        String resultDate = result.getResultDate();

        // The calendar starts at the current time, so if the stored date cannot be parsed the row
        // shows today's date and weekday instead of blanks.
        Calendar resultCalendar = Calendar.getInstance();
        String resultDateDayName = resultCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        String resultDateDay = format.format(resultCalendar.getTime());

        try {
            // On a ParseException both display strings keep the values built from the current time
            // above.
            Date date = dateFormat.parse(resultDate);
            resultCalendar.setTime(date);

            resultDateDayName = resultCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            resultDateDay = format.format(resultCalendar.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The date line reads as the medium date, a comma, then the full weekday name, for example
        // "..., Monday".
        holder.dateText.setText(resultDateDay + ", " + resultDateDayName);
        holder.noteText.setText(result.getResultNote());

        // Without a name for the key, the raw key is shown instead, for example key "7" gives "ID:
        // 7".
        if(!categorySportNameText.isEmpty()) {
            holder.sportText.setText(categorySportNameText);
        } else {
            holder.sportText.setText("ID: " + categorySportKey);
        }

        // Null and empty are both treated as no location and hide the line, so no blank gap is
        // left.
        String location = result.getResultLocation();
        if(location != null && !location.isEmpty()) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(location);
        } else {
            holder.locationText.setVisibility(View.GONE);
        }

        // Any non-empty text marks the result as unfinished and is shown as-is in the DNF block.
        String unfinished = result.getResultUnfinished();
        if(unfinished != null && !unfinished.isEmpty()) {
            holder.dnfLayout.setVisibility(View.VISIBLE);
            holder.dnfText.setText(unfinished);
        } else {
            holder.dnfLayout.setVisibility(View.GONE);
        }

        // Only one of the two stored length strings is used, chosen by the unit parameter read
        // above.
        String resultLength = "";
        if(unitOfMeasure == 0)
            resultLength = result.getResultLengthKm();
        else
            resultLength = result.getResultLengthM();

        // An empty length hides the icon, number and unit together; a non-empty one goes to
        // Float.parseFloat, so it has to be a number.
        if(resultLength.isEmpty()) {
            holder.lengthText.setVisibility(View.GONE);
            holder.lengthImage.setVisibility(View.GONE);
            holder.lengthUnitText.setVisibility(View.GONE);
        } else {
            float floatResultValue = Float.parseFloat(resultLength);
            // Kilometre mode: with smaller units "0" the value stays in kilometres; otherwise it
            // is scaled to metres, so "2.5" shows as 2500 with the metre label.
            if (unitOfMeasure == 0) {
                if (categoryUnits.equals("0")) {
                    floatResultValue *= 1;

                    holder.lengthUnitText.setText(R.string.label_length_unit_km_little);
                } else {
                    floatResultValue *= 1000;

                    holder.lengthUnitText.setText(R.string.label_length_unit_meter_little);
                }
            } else {
                // Metre mode shows the stored value with the m label and no scaling.
                holder.lengthUnitText.setText(R.string.label_length_unit_m_little);
            }

            // Up to three decimals with trailing zeros dropped, and the integer part is not cut
            // short: 2.5 gives "2.5", 10.0 gives "10", 1.23456 gives "1.235", 2500.0 gives "2500".
            DecimalFormat resultNumber = new DecimalFormat("##.###");
            String resultLengthText = resultNumber.format(floatResultValue);

            holder.lengthText.setText(resultLengthText);
            holder.lengthText.setVisibility(View.VISIBLE);
            holder.lengthImage.setVisibility(View.VISIBLE);
            holder.lengthUnitText.setVisibility(View.VISIBLE);
        }

        String resultTimeHours = result.getResultTimeHours();
        String resultTimeMinutes = result.getResultTimeMinutes();
        String resultTimeSeconds = result.getResultTimeSeconds();

        String resultTime = resultTimeHours + ":" + resultTimeMinutes + ":" + resultTimeSeconds;

        // All three parts empty hides the whole time block; otherwise each part is shown or hidden
        // on its own, so hours "", minutes "45", seconds "10" shows only minutes and seconds with
        // their units.
        if(resultTimeHours.isEmpty() && resultTimeMinutes.isEmpty() && resultTimeSeconds.isEmpty() ) {
            holder.timeImage.setVisibility(View.GONE);
            holder.hoursText.setVisibility(View.GONE);
            holder.hoursUnitText.setVisibility(View.GONE);
            holder.minutesText.setVisibility(View.GONE);
            holder.minutesUnitText.setVisibility(View.GONE);
            holder.secondsText.setVisibility(View.GONE);
            holder.secondsUnitText.setVisibility(View.GONE);
        } else {
            holder.timeImage.setVisibility(View.VISIBLE);

            if(resultTimeHours.isEmpty()) {
                holder.hoursText.setVisibility(View.GONE);
                holder.hoursUnitText.setVisibility(View.GONE);
            } else {
                holder.hoursText.setText(resultTimeHours);
                holder.hoursText.setVisibility(View.VISIBLE);
                holder.hoursUnitText.setVisibility(View.VISIBLE);
            }

            if(resultTimeMinutes.isEmpty()) {
                holder.minutesText.setVisibility(View.GONE);
                holder.minutesUnitText.setVisibility(View.GONE);
            } else {
                holder.minutesText.setText(resultTimeMinutes);
                holder.minutesText.setVisibility(View.VISIBLE);
                holder.minutesUnitText.setVisibility(View.VISIBLE);
            }

            if(resultTimeSeconds.isEmpty()) {
                holder.secondsText.setVisibility(View.GONE);
                holder.secondsUnitText.setVisibility(View.GONE);
            } else {
                holder.secondsText.setText(resultTimeSeconds);
                holder.secondsText.setVisibility(View.VISIBLE);
                holder.secondsUnitText.setVisibility(View.VISIBLE);
            }
        }

        // The category values are checked for null as well as empty, while the overall position
        // and amount are only checked with isEmpty.
        String resultCategoryPosition = result.getResultCategoryPosition();
        String resultCategoryAmount = result.getResultCategoryAmount();

        String resultPosition = result.getResultPosition();
        String resultAmount = result.getResultAmount();

        // With no placing data at all, the position, amount and percentage groups are hidden
        // together.
        if(resultPosition.isEmpty() && resultAmount.isEmpty()
                && (resultCategoryPosition == null || resultCategoryPosition.isEmpty() )
                && (resultCategoryAmount == null || resultCategoryAmount.isEmpty() ) ) {
            holder.positionImage.setVisibility(View.GONE);
            holder.categoryPositionText.setVisibility(View.GONE);
            holder.positionText.setVisibility(View.GONE);
            holder.positionSeparator.setVisibility(View.GONE);

            holder.amountImage.setVisibility(View.GONE);
            holder.categoryAmountText.setVisibility(View.GONE);
            holder.amountText.setVisibility(View.GONE);
            holder.positionEndText.setVisibility(View.GONE);

            holder.percentageImage.setVisibility(View.GONE);
            holder.percentageText.setVisibility(View.GONE);
            holder.percentageEndText.setVisibility(View.GONE);
            holder.percentageLabel.setVisibility(View.GONE);
        } else {
            // The position icon and the separator appear if either the overall or the category
            // position is present.
            if(resultPosition.isEmpty() && (resultCategoryPosition == null || resultCategoryPosition.isEmpty())) {
                holder.positionImage.setVisibility(View.GONE);
                holder.positionSeparator.setVisibility(View.GONE);
            } else {
                holder.positionImage.setVisibility(View.VISIBLE);
                holder.positionSeparator.setVisibility(View.VISIBLE);
            }

            // The amount icon and the closing text appear if either the overall or the category
            // amount is present.
            if(resultAmount.isEmpty() && (resultCategoryAmount == null || resultCategoryAmount.isEmpty())) {
                holder.amountImage.setVisibility(View.GONE);
                holder.positionEndText.setVisibility(View.GONE);
            } else {
                holder.amountImage.setVisibility(View.VISIBLE);
                holder.positionEndText.setVisibility(View.VISIBLE);
            }

            if(resultCategoryPosition == null || resultCategoryPosition.isEmpty()) {
                holder.categoryPositionText.setVisibility(View.GONE);
            } else {
                // Category values are wrapped in brackets so they read apart from the overall
                // ones: position 3 shows "(3.)", amount 120 shows "(120)".
                holder.categoryPositionText.setText("(" + resultCategoryPosition +".)");
                holder.categoryPositionText.setVisibility(View.VISIBLE);
            }

            if(resultCategoryAmount == null || resultCategoryAmount.isEmpty()) {
                holder.categoryAmountText.setVisibility(View.GONE);
            } else {
                holder.categoryAmountText.setText("(" + resultCategoryAmount +")");
                holder.categoryAmountText.setVisibility(View.VISIBLE);
            }

            if(resultPosition.isEmpty()) {
                holder.positionText.setVisibility(View.GONE);
            } else {
                // Overall position 12 shows as "12.".
                holder.positionText.setText(resultPosition + ".");
                holder.positionText.setVisibility(View.VISIBLE);
            }

            if(resultAmount.isEmpty()) {
                holder.amountText.setVisibility(View.GONE);
            } else {
                holder.amountText.setText(resultAmount);
                holder.amountText.setVisibility(View.VISIBLE);
            }

            // The percentage appears only when both overall position and amount exist; its value
            // is read from the stored percentage string, not computed from them here.
            if(resultPosition.isEmpty() || resultAmount.isEmpty()) {
                holder.percentageImage.setVisibility(View.GONE);
                holder.percentageText.setVisibility(View.GONE);
                holder.percentageEndText.setVisibility(View.GONE);
                holder.percentageLabel.setVisibility(View.GONE);
            } else {
                float resultPercentage = Float.parseFloat(result.getResultPercentage());

                // Up to two decimals with trailing zeros dropped: 37.5 gives "37.5", 80.0 gives
                // "80".
                DecimalFormat resultNumber = new DecimalFormat("##.##");
                String resultPercentageText = resultNumber.format(resultPercentage);

                // Three colour bands: below 50, from 50 to below 70, and 70 or more; for example
                // 65.2 takes the middle band.
                if (resultPercentage < 50) {
                    holder.percentageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.PercentageColor0049));
                } else if (resultPercentage < 70) {
                    holder.percentageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.PercentageColor5069));
                } else {
                    holder.percentageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.PercentageColor70100));
                }

                holder.percentageText.setText(resultPercentageText);
                holder.percentageImage.setVisibility(View.VISIBLE);
                holder.percentageText.setVisibility(View.VISIBLE);
                holder.percentageEndText.setVisibility(View.VISIBLE);
                holder.percentageLabel.setVisibility(View.VISIBLE);
            }
        }

        // Held in a final local so the link listener below can read it when tapped.
        final String resultUrl = result.getResultUrl();

        String resultNoteMore = result.getResultNoteMore();
        // The long note text is set only when present; the button that reveals it is hidden when
        // there is none.
        if(resultNoteMore == null || resultNoteMore.isEmpty()) {
            holder.noteOpenButton.setVisibility(View.GONE);
        } else {
            holder.noteOpenButton.setVisibility(View.VISIBLE);
            holder.noteMoreText.setText(resultNoteMore);
        }

        if(resultUrl == null || resultUrl.isEmpty()) {
            holder.linkOpenButton.setVisibility(View.GONE);
        } else {
            holder.linkOpenButton.setVisibility(View.VISIBLE);
        }

        // Each bind resets the row to its summary state, so a recycled holder that was showing the
        // long note starts collapsed.
        holder.detailOpenButton.setVisibility(View.GONE);
        holder.insideLayout.setVisibility(View.VISIBLE);
        holder.noteMoreText.setVisibility(View.GONE);

        // Swaps the summary area for the long note and swaps this button for the detail button;
        // the listener below does the reverse.
        holder.noteOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.insideLayout.setVisibility(View.GONE);
                holder.noteMoreText.setVisibility(View.VISIBLE);
                holder.detailOpenButton.setVisibility(View.VISIBLE);
                holder.noteOpenButton.setVisibility(View.GONE);
            }
        });

        holder.detailOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.insideLayout.setVisibility(View.VISIBLE);
                holder.noteMoreText.setVisibility(View.GONE);
                holder.detailOpenButton.setVisibility(View.GONE);
                holder.noteOpenButton.setVisibility(View.VISIBLE);
            }
        });

        // Opens the stored link with ACTION_VIEW through the fragment.
        holder.linkOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse(resultUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                try {
                    fragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app views the link: the system's chooser says so instead of a crash.
                    intent = Intent.createChooser(intent, null);
                    fragment.startActivity(intent);
                }
            }
        });

        // The icon takes the pair's value; the icon's circle background and the date line's
        // background both take the colour from the pair's key.
        holder.sportImage.setImageResource(CategoryIcons.getImageByCategory(categorySportAppearance.value).getImageWhite() );
        holder.sportImage.setBackgroundResource(CategoryColors.getColorByCategory(categorySportAppearance.key).getCircle());
        holder.dateText.setBackgroundResource(CategoryColors.getColorByCategory(categorySportAppearance.key).getColor());
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so the row gets its layout parameters, but not attached, since
        // RecyclerView attaches the row itself.
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_result, viewGroup, false);

        return new ResultViewHolder(item);
    }

    /**
     * Caches every row view once per inflated item so each bind can set values without a
     * findViewById lookup.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout layout;

        public TextView dateText;
        public TextView noteText;
        public TextView sportText;
        public TextView locationText;
        public ImageView sportImage;

        public TextView lengthText;
        public ImageView lengthImage;
        public TextView lengthUnitText;

        public ImageView timeImage;
        public TextView hoursText;
        public TextView hoursUnitText;
        public TextView minutesText;
        public TextView minutesUnitText;
        public TextView secondsText;
        public TextView secondsUnitText;

        public LinearLayout dnfLayout;
        public TextView dnfText;

        public ImageView positionImage;
        public TextView positionText;
        public TextView positionSeparator;
        public TextView categoryPositionText;

        public ImageView amountImage;
        public TextView amountText;
        public TextView categoryAmountText;
        public TextView positionEndText;

        public LinearLayout percentageLayout;
        public ImageView percentageImage;
        public TextView percentageText;
        public TextView percentageEndText;
        public TextView percentageLabel;

        public ImageButton detailOpenButton;
        public ImageButton noteOpenButton;
        public ImageButton linkOpenButton;

        public LinearLayout insideLayout;
        public TextView noteMoreText;

        public ResultViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_result_layout);

            dateText = v.findViewById(R.id.item_result_date);
            noteText = v.findViewById(R.id.item_result_note);
            sportText = v.findViewById(R.id.item_result_sport);
            locationText = v.findViewById(R.id.item_result_location);
            dnfLayout = v.findViewById(R.id.item_result_linear_dnf);
            dnfText = v.findViewById(R.id.item_result_dnf);
            sportImage = v.findViewById(R.id.item_result_image);

            lengthImage = v.findViewById(R.id.item_result_length_image);
            lengthText = v.findViewById(R.id.item_result_length);
            lengthUnitText = v.findViewById(R.id.item_result_length_after);

            timeImage = v.findViewById(R.id.item_result_time_image);
            hoursText = v.findViewById(R.id.item_result_time_hours);
            hoursUnitText = v.findViewById(R.id.item_result_time_hours_after);
            minutesText = v.findViewById(R.id.item_result_time_minutes);
            minutesUnitText = v.findViewById(R.id.item_result_time_minutes_after);
            secondsText = v.findViewById(R.id.item_result_time_seconds);
            secondsUnitText = v.findViewById(R.id.item_result_time_seconds_after);

            positionImage = v.findViewById(R.id.item_result_position_image);
            positionText = v.findViewById(R.id.item_result_position);
            categoryPositionText = v.findViewById(R.id.item_result_category_position);
            positionSeparator = v.findViewById(R.id.item_result_position_between);

            amountImage = v.findViewById(R.id.item_result_amount_image);
            amountText = v.findViewById(R.id.item_result_amount);
            categoryAmountText = v.findViewById(R.id.item_result_category_amount);
            positionEndText = v.findViewById(R.id.item_result_position_end);

            percentageLayout = v.findViewById(R.id.item_result_percentage_bg);
            percentageImage = v.findViewById(R.id.item_result_percentage_image);
            percentageText = v.findViewById(R.id.item_result_percentage);
            percentageEndText = v.findViewById(R.id.item_result_percentage_end);
            percentageLabel = v.findViewById(R.id.item_result_percentage_label);

            detailOpenButton = v.findViewById(R.id.item_result_detail_open);
            linkOpenButton = v.findViewById(R.id.item_result_link_open);
            noteOpenButton = v.findViewById(R.id.item_result_note_open);

            insideLayout = v.findViewById(R.id.item_result_inside);
            noteMoreText = v.findViewById(R.id.item_result_note_more);
        }
    }

}
