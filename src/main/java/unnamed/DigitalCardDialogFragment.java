/*
 * Shows a card number as text and as a barcode. newInstance stores the caller's bundle as
 * arguments, and onCreateView reads the number from them, wires the close control to dismiss, sets
 * the text, then asks barcode for a bitmap for the image view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AppConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * The user's digital loyalty card: its number (argument AppConstants.CARD_NUMBER_KEY) as text and
 * as a CODE_128 barcode to scan at the till. Without a number only the title shows.
 */
public class DigitalCardDialogFragment extends DialogFragment {

    /**
     * The number travels in the arguments rather than a field, so Android restores it when it
     * re-creates the fragment.
     */
    public static DigitalCardDialogFragment newInstance(Bundle arguments) {
        DigitalCardDialogFragment fragment = new DigitalCardDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_digital_card, container, false);
        // Missing arguments give a null number, which the emptiness check below treats like an
        // empty one.
        String cardNumber = getArguments() != null ? getArguments().getString(AppConstants.CARD_NUMBER_KEY) : null;
        view.findViewById(R.id.digital_card_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (!TextUtils.isEmpty(cardNumber)) {
            Sydalio.setText((TextView) view.findViewById(R.id.digital_card_number), cardNumber);
            // The text is already set at this point, so the number still shows when encoding
            // fails.
            try {
                ((ImageView) view.findViewById(R.id.digital_card_barcode)).setImageBitmap(barcode(cardNumber));
            } catch (WriterException | IllegalArgumentException e) {
                // a number CODE_128 can't hold shows as text only
            }
        }
        return view;
    }

    /** The number as a CODE_128 barcode, black bars on white. */
    static Bitmap barcode(String number) throws WriterException {
        // Null hints keep the writer's default options. 450 by 100 is only the requested size, and
        // the bitmap below takes the matrix's own width and height.
        BitMatrix bars = new MultiFormatWriter().encode(number, BarcodeFormat.CODE_128, 450, 100, null);
        Bitmap bitmap = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                // Each set module becomes a black pixel and every other one white; at 450 by 100
                // that is 45,000 setPixel calls.
                bitmap.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
