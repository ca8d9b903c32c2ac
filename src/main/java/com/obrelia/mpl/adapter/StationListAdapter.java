/*
 * Shows one shared list that mixes section titles and stations, choosing the row layout by each
 * element's class. Headers stay in the list even when hidden, so every reported position indexes
 * the caller's list directly, headers included. A station row builds its address, distance and
 * opening text from whichever parts are present. Taps and the directions button read the row's
 * position at click time and hand it to the listener given at construction.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.R;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.fuelfinder.StationSectionTitle;
import com.obrelia.mpl.utils.AppConstants;
import com.sydalio.android.Sydalio;

import java.util.List;

/**
 * The fuel finder's station list: StationSectionTitle rows as headers (hidden unless headers are
 * shown) and StationList rows with the station's name, address, distance, opening status and
 * mobile-pay mark. A row tap and its directions button tell the listener the row's position in
 * the shared list.
 */
public class StationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * HEADER marks StationSectionTitle elements, and STATION marks every other element.
     */
    private static final int HEADER = 0;
    private static final int STATION = 1;

    /** Told which station row was tapped, or whose directions were asked for. */
    public interface FilterListener {
        void onDirectionClick(int position);

        void onStationClick(int position);
    }

    private final Context context;
    /**
     * Any element that is neither a StationSectionTitle nor a StationList fails the cast in
     * onBindViewHolder.
     */
    private final List<Object> rows;
    private final FilterListener listener;
    /**
     * This starts false, so headers are hidden until set. A change reaches only rows bound
     * afterwards, so rows already on screen need a refresh to reflect it.
     */
    private boolean showHeaders;

    public StationListAdapter(Context context, List<Object> rows, FilterListener listener) {
        this.context = context;
        this.rows = rows;
        this.listener = listener;
    }

    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof StationSectionTitle ? HEADER : STATION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.station_section_title_item, parent, false));
        }
        return new StationHolder(inflater.inflate(R.layout.station_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch by holder class matches getItemViewType, because each type creates its own
        // holder class.
        if (holder instanceof HeaderHolder) {
            TextView title = ((HeaderHolder) holder).title;
            Sydalio.setText(title, ((StationSectionTitle) rows.get(position)).getSectionTitle());
            // GONE hides the title but keeps the header in its position, so station positions
            // still count the headers before them.
            title.setVisibility(showHeaders ? View.VISIBLE : View.GONE);
            return;
        }
        final StationHolder row = (StationHolder) holder;
        StationList station = (StationList) rows.get(position);
        Sydalio.setText(row.name, station.getSiteName());
        // "1 River Road, London": the first address line, then the town, when they are there.
        StringBuilder address = new StringBuilder();
        if (station.getAddress() != null) {
            for (String part : new String[]{station.getAddress().getAddressLine1(), station.getAddress().getCityOrTown()}) {
                if (!TextUtils.isEmpty(part)) {
                    // The separator is added only after a part has been written. If the line is "1
                    // River Road" and the town is empty, the result is "1 River Road". A null
                    // address gives an empty string.
                    address.append(address.length() > 0 ? ", " : "").append(part);
                }
            }
        }
        Sydalio.setText(row.address, address.toString());
        // An empty distance shows nothing rather than the unit alone.
        Sydalio.setText(row.distance, TextUtils.isEmpty(station.getDistance()) ? "" : station.getDistance() + AppConstants.distanceUnit);
        // When today's time is known, the text reads the status, then ": ", then the time.
        // Otherwise the status stands alone.
        Sydalio.setText(row.openingHours, TextUtils.isEmpty(station.getCurrentDayOperationTime())
                ? station.getOpeningHoursStatus()
                : station.getOpeningHoursStatus() + ": " + station.getCurrentDayOperationTime());
        // An icon is set in both cases, so a recycled row never keeps the previous station's mark.
        row.mobilePay.setImageResource(station.getHasMobilePay() ? R.drawable.ic_mobile_pay_enabled : R.drawable.ic_no_mobile_pay);
        // The position is read at tap time, not captured at bind, because rows may have moved
        // since. NO_POSITION, which a row reports while it is being removed or changed, is
        // ignored. The listener is called without a null check, so it must not be null.
        row.itemView.setOnClickListener(v -> {
            int tapped = row.getAdapterPosition();
            if (tapped != RecyclerView.NO_POSITION) {
                listener.onStationClick(tapped);
            }
        });
        row.directions.setOnClickListener(v -> {
            int tapped = row.getAdapterPosition();
            if (tapped != RecyclerView.NO_POSITION) {
                listener.onDirectionClick(tapped);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtSectionTitle);
        }
    }

    static class StationHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView distance;
        final TextView openingHours;
        final ImageView mobilePay;
        final Button directions;

        StationHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtStationName);
            address = itemView.findViewById(R.id.txtStationAddress);
            distance = itemView.findViewById(R.id.txtStationDist);
            openingHours = itemView.findViewById(R.id.txtOpensNow);
            mobilePay = itemView.findViewById(R.id.ivWifi);
            directions = itemView.findViewById(R.id.btnGetDirection);
        }
    }
}
