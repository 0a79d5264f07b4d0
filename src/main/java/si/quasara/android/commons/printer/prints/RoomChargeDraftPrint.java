package si.quasara.android.commons.printer.prints;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import si.quasara.android.commons.R;
import si.quasara.android.commons.printer.DraftPrinter;
import si.quasara.android.commons.utils.StringUtils;

/**
 * A printed room charge (an order charged to a hotel guest's room): "Room charge <number>", and in
 * the pre-footer the room and the guest, taken from the extra data, and a line for the guest's
 * signature. No print counter.
 */
public class RoomChargeDraftPrint extends SalesDocumentDraftPrint {

    /**
     * Extra data keys, named as the room charge request sends them.
     */
    public static final String ROOM_NUMBER_KEY = "roomNumber";
    public static final String GUEST_NAME_KEY = "fullName";

    private String number;

    public RoomChargeDraftPrint(Context context) {
        super(context);
    }

    @Override
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    protected String getNumber() {
        return number;
    }

    @Override
    protected String getDocumentName() {
        return context.getString(R.string.room_charge);
    }

    @Override
    public boolean mustHandlePrintCounter() {
        return false;
    }

    @Override
    protected List<String> getExtraDataKeys() {
        return Arrays.asList(ROOM_NUMBER_KEY, GUEST_NAME_KEY);
    }

    /**
     * The room and guest lines are left out when the back office did not send them.
     */
    @Override
    protected void printPreFooter(DraftPrinter printer) {
        addData(printer.setLeftAlignment());

        String roomNumber = getExtraData().get(ROOM_NUMBER_KEY);
        if (!StringUtils.isEmptyOrNull(roomNumber)) {
            addData(printer.getLeftRightLine(context.getString(R.string.room_charge_room), roomNumber));
            if (!areNewLinesGreedy()) {
                addNewLine();
            }
        }

        String guestName = getExtraData().get(GUEST_NAME_KEY);
        if (!StringUtils.isEmptyOrNull(guestName)) {
            addData(printer.getLeftRightLine(context.getString(R.string.room_charge_guest), guestName));
            if (!areNewLinesGreedy()) {
                addNewLine();
            }
        }

        addNewLine();
        addData(context.getString(R.string.signature));
        addNewLine(2);
        printLineDelimiter('_');
        addNewLine();
    }
}
