/*
 * Rebuilds one of thirty classes from a Parcel. The int passed to the constructor picks which
 * class both newArray and createFromParcel produce, and any value outside 0 to 28 falls through to
 * IntValueModel. Every createFromParcel branch has the same shape. h0_2.K(parcel) gives an end
 * position, and the loop reads int headers while dataPosition is below that end. The low 16 bits
 * of each header pick the field, and an h0_2 reader fills a local that starts at 0, false or null.
 * In one branch some locals start at true. Field numbers a branch does not list go to h0_2.I,
 * h0_2.u is called with the same end, and the object is then built from the locals. Several
 * branches read nested values through other classes' CREATORs, which links classes such as
 * FieldSetWrapper, BooleanListWrapper and UriIndexModel.
 */
package app.parcel2;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.AppTheme;
import com.google.android.gms.wearable.ConnectionConfiguration;

import java.util.ArrayList;

import app.wearable.IntPairModel;
import app.wearable.IntValueModel;
import app.wearable.ItemListModel;
import app.wearable.ThemeColorsWrapper;
import app.wearable.ThreeListModel;
import app.wearable.TripleIntModel;
import app.wearable.UriIndexModel;
import app.background.h0_2;

/** One creator shared by several parcelable types; {@link #type} selects which one it builds. */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Selector fixed at construction. Values 0 to 28 each name one class, and every other value,
     * negatives included, means IntValueModel in both methods.
     */
    public final int type;

    /**
     * No range check is made. An int such as 29 or -1 is accepted and quietly yields IntValueModel
     * objects and arrays.
     */
    public ParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Allocates an empty array of the class selected by type. The case numbers here must stay
     * paired with those in createFromParcel, so that type 21 gives both AppTheme[] and AppTheme
     * instances.
     */
    @Override
    public final Object newArray(int size) {
        switch (this.type) {
            case 0:
                return new DataHolderWrapper[size];
            case 1:
                return new IntWrapper[size];
            case 2:
                return new StringPairWrapper[size];
            case 3:
                return new IntHolderWrapper[size];
            case 4:
                return new StringLongWrapper[size];
            case 5:
                return new ByteArrayWrapper[size];
            case 6:
                return new IntStringWrapper[size];
            case 7:
                return new IntCredentialWrapper[size];
            case 8:
                return new IntBinderWrapper[size];
            case 9:
                return new IntValueWrapper[size];
            case 10:
                return new StringValueWrapper[size];
            case 11:
                return new ByteArrayIntWrapper[size];
            case 12:
                return new IntPairWrapper[size];
            case 13:
                return new IntLongListWrapper[size];
            case 14:
                return new ByteStringWrapper[size];
            case 15:
                return new StringNameWrapper[size];
            case 16:
                return new MultiFieldWrapper[size];
            case 17:
                return new FieldSetWrapper[size];
            case 18:
                return new IntListWrapper[size];
            case 19:
                return new BooleanListWrapper[size];
            case 20:
                return new IntBooleanWrapper[size];
            case 21:
                return new AppTheme[size];
            case 22:
                return new ThemeColorsWrapper[size];
            case 23:
                return new ConnectionConfiguration[size];
            case 24:
                return new ItemListModel[size];
            case 25:
                return new ThreeListModel[size];
            case 26:
                return new UriIndexModel[size];
            case 27:
                return new IntPairModel[size];
            case 28:
                return new TripleIntModel[size];
            // Reached for every type outside 0 to 28. It matches the default branch of
            // createFromParcel, which builds IntValueModel.
            default:
                return new IntValueModel[size];
        }
    }

    /**
     * Builds one object from the current parcel position. The order in which fields arrive does
     * not matter, because each header names its own field. If a field number appears twice, the
     * later read overwrites the earlier one. If the loop never runs, the constructor receives only
     * the initial locals.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0: {
                // The end position bounds the header loop. Nothing past it is read by this branch,
                // so a nested value is read only by the reader its header routes to.
                int end = h0_2.K(parcel);
                String text = null;
                DataHolder dataHolder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Casting the int header to char keeps only its low 16 bits. For example,
                    // 0x00040001 and 0x00000001 both take case 1.
                    switch ((char) header) {
                        case 1:
                            text = h0_2.l(parcel, header);
                            break;
                        case 2:
                            dataHolder = (DataHolder) h0_2.j(parcel, header, DataHolder.CREATOR);
                            break;
                        // Any field number other than 1 or 2 lands here, including 0. Headers this
                        // branch does not know are handed to h0_2.I rather than stopping the loop.
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                // Called once, after the loop has stopped at or past end, and before any object is
                // built. Every branch keeps this order.
                h0_2.u(parcel, end);
                // A field that never appeared leaves its argument null. An empty record therefore
                // yields a DataHolderWrapper with both values null.
                return new DataHolderWrapper(text, dataHolder);
            }
            // Recognises only field 2. Field 1 goes to h0_2.I, and when field 2 is absent the
            // value stays 0.
            case 1: {
                int end = h0_2.K(parcel);
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        h0_2.I(parcel, header);
                    } else {
                        value = h0_2.C(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new IntWrapper(value);
            }
            // Strings come from fields 2 and 3, the int from field 4 and the boolean from field 5.
            // The constructor takes field 2 first, even though second is declared before first.
            case 2: {
                int end = h0_2.K(parcel);
                String second = null;
                String first = null;
                int number = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            first = h0_2.l(parcel, header);
                            break;
                        case 3:
                            second = h0_2.l(parcel, header);
                            break;
                        case 4:
                            number = h0_2.C(parcel, header);
                            break;
                        case 5:
                            flag = h0_2.z(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                // With no fields present this yields (null, null, 0, false).
                return new StringPairWrapper(first, second, number, flag);
            }
            // The nested ServiceRecord is read by passing its CREATOR to h0_2.j, then cast. It
            // stays null when field 3 is absent.
            case 3: {
                int end = h0_2.K(parcel);
                int number = 0;
                ServiceRecord serviceRecord = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            number = h0_2.C(parcel, header);
                            break;
                        case 3:
                            serviceRecord = (ServiceRecord) h0_2.j(parcel, header, ServiceRecord.CREATOR);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new IntHolderWrapper(number, serviceRecord);
            }
            // Field 4 holds a long, read through h0_2.D. The same class is the element type of the
            // list read in case 13.
            case 4: {
                int end = h0_2.K(parcel);
                long longValue = 0;
                String first = null;
                String second = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            first = h0_2.l(parcel, header);
                            break;
                        case 3:
                            second = h0_2.l(parcel, header);
                            break;
                        case 4:
                            longValue = h0_2.D(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                // Argument order follows the field numbers, 2 then 3 then 4, rather than the order
                // of the local declarations.
                return new StringLongWrapper(first, second, longValue);
            }
            // Reads only field 1, the byte array from h0_2.h. The array stays null when the field
            // is absent.
            case 5: {
                int end = h0_2.K(parcel);
                byte[] bytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        h0_2.I(parcel, header);
                    } else {
                        bytes = h0_2.h(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new ByteArrayWrapper(bytes);
            }
            // Field 2 is an int and field 3 a string. The constructor takes them in that order.
            case 6: {
                int end = h0_2.K(parcel);
                int number = 0;
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            number = h0_2.C(parcel, header);
                            break;
                        case 3:
                            text = h0_2.l(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new IntStringWrapper(number, text);
            }
            // The nested CredentialWrapper comes from field 3 through its CREATOR. The int from
            // field 2 defaults to 0.
            case 7: {
                int end = h0_2.K(parcel);
                int number = 0;
                CredentialWrapper credentialWrapper = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            number = h0_2.C(parcel, header);
                            break;
                        case 3:
                            credentialWrapper = (CredentialWrapper) h0_2.j(parcel, header, CredentialWrapper.CREATOR);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new IntCredentialWrapper(number, credentialWrapper);
            }
            // Numbering starts at 1 here. Field 1 is the int and field 2 the IBinder from h0_2.B.
            // Any other number, including 0, goes to h0_2.I.
            case 8: {
                int end = h0_2.K(parcel);
                int number = 0;
                IBinder binder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            number = h0_2.C(parcel, header);
                            break;
                        case 2:
                            binder = h0_2.B(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new IntBinderWrapper(number, binder);
            }
            // Same wire layout as case 1, a single int in field 2, but it builds IntValueWrapper.
            // Which of the two classes results depends only on type.
            case 9: {
                int end = h0_2.K(parcel);
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        h0_2.I(parcel, header);
                    } else {
                        value = h0_2.C(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new IntValueWrapper(value);
            }
            // Reads the string from field 1. The layout is identical to case 15, which builds
            // StringNameWrapper instead.
            case 10: {
                int end = h0_2.K(parcel);
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        h0_2.I(parcel, header);
                    } else {
                        text = h0_2.l(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new StringValueWrapper(text);
            }
            // Field 1 and field 2 are ints and field 3 is a byte array. The constructor takes the
            // array first, then field 1, then field 2, so a record holding only field 3 gives
            // (bytes, 0, 0).
            case 11: {
                int end = h0_2.K(parcel);
                byte[] bytes = null;
                int second = 0;
                int first = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            first = h0_2.C(parcel, header);
                            break;
                        case 2:
                            second = h0_2.C(parcel, header);
                            break;
                        case 3:
                            bytes = h0_2.h(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new ByteArrayIntWrapper(bytes, first, second);
            }
            // Two ints from fields 2 and 3, passed in field order. Field 1 is not recognised here.
            case 12: {
                int end = h0_2.K(parcel);
                int second = 0;
                int first = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            first = h0_2.C(parcel, header);
                            break;
                        case 3:
                            second = h0_2.C(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new IntPairWrapper(first, second);
            }
            // The list in field 4 is read through h0_2.p with StringLongWrapper.CREATOR, so its
            // elements are the class built by case 4. The list is null when the field is absent.
            case 13: {
                int end = h0_2.K(parcel);
                int number = 0;
                long longValue = 0;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            number = h0_2.C(parcel, header);
                            break;
                        case 3:
                            longValue = h0_2.D(parcel, header);
                            break;
                        case 4:
                            list = h0_2.p(parcel, header, StringLongWrapper.CREATOR);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new IntLongListWrapper(number, longValue, list);
            }
            // Fields 2 and 3 are bytes read through h0_2.A and field 4 is a string. The
            // constructor takes field 2, then field 3, then the string.
            case 14: {
                int end = h0_2.K(parcel);
                byte secondByte = 0;
                byte firstByte = 0;
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            firstByte = h0_2.A(parcel, header);
                            break;
                        case 3:
                            secondByte = h0_2.A(parcel, header);
                            break;
                        case 4:
                            text = h0_2.l(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new ByteStringWrapper(firstByte, secondByte, text);
            }
            // Same single-string layout as case 10, a string in field 1, producing
            // StringNameWrapper.
            case 15: {
                int end = h0_2.K(parcel);
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        h0_2.I(parcel, header);
                    } else {
                        text = h0_2.l(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new StringNameWrapper(text);
            }
            // Twelve fields, numbered 2 to 13. Field 2 is an int, fields 3 to 8 and field 13 are
            // strings, and fields 9 to 12 are bytes. Field 1 is not recognised.
            case 16: {
                int end = h0_2.K(parcel);
                int field2 = 0;
                String field3 = null;
                String field4 = null;
                String field5 = null;
                String field6 = null;
                String field7 = null;
                String field8 = null;
                String field13 = null;
                byte field9 = 0;
                byte field10 = 0;
                byte field11 = 0;
                byte field12 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            field2 = h0_2.C(parcel, header);
                            break;
                        case 3:
                            field3 = h0_2.l(parcel, header);
                            break;
                        case 4:
                            field4 = h0_2.l(parcel, header);
                            break;
                        case 5:
                            field5 = h0_2.l(parcel, header);
                            break;
                        case 6:
                            field6 = h0_2.l(parcel, header);
                            break;
                        case 7:
                            field7 = h0_2.l(parcel, header);
                            break;
                        case 8:
                            field8 = h0_2.l(parcel, header);
                            break;
                        case 9:
                            field9 = h0_2.A(parcel, header);
                            break;
                        case 10:
                            field10 = h0_2.A(parcel, header);
                            break;
                        case 11:
                            field11 = h0_2.A(parcel, header);
                            break;
                        case 12:
                            field12 = h0_2.A(parcel, header);
                            break;
                        case 13:
                            field13 = h0_2.l(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                // Arguments run in field-number order, 2 through 13. The field-13 string therefore
                // comes after the four bytes.
                return new MultiFieldWrapper(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13);
            }
            // Seven fields, numbered 1 to 7. Field 3 nests a FloatFieldWrapper and field 7 nests a
            // BooleanListWrapper, which is the class case 19 builds. Field 6 is an optional Float.
            case 17: {
                int end = h0_2.K(parcel);
                String field1 = null;
                String field2 = null;
                FloatFieldWrapper floatFieldWrapper = null;
                String field4 = null;
                String field5 = null;
                Float floatValue = null;
                BooleanListWrapper booleanListWrapper = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            field1 = h0_2.l(parcel, header);
                            break;
                        case 2:
                            field2 = h0_2.l(parcel, header);
                            break;
                        case 3:
                            floatFieldWrapper = (FloatFieldWrapper) h0_2.j(parcel, header, FloatFieldWrapper.CREATOR);
                            break;
                        case 4:
                            field4 = h0_2.l(parcel, header);
                            break;
                        case 5:
                            field5 = h0_2.l(parcel, header);
                            break;
                        case 6:
                            // a zero-sized field encodes a null Float
                            int fieldSize = h0_2.F(parcel, header);
                            if (fieldSize != 0) {
                                h0_2.P(parcel, fieldSize, 4);
                                floatValue = Float.valueOf(parcel.readFloat());
                                break;
                            } else {
                                // A missing field 6 also leaves floatValue null. The built object
                                // cannot tell a zero-sized field from an absent one.
                                floatValue = null;
                                break;
                            }
                        case 7:
                            booleanListWrapper = (BooleanListWrapper) h0_2.j(parcel, header, BooleanListWrapper.CREATOR);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new FieldSetWrapper(field1, field2, floatFieldWrapper, field4, field5, floatValue, booleanListWrapper);
            }
            // The list in field 2 holds FieldSetWrapper elements, the class case 17 builds, read
            // through its CREATOR. Field 3 nests a FloatFieldWrapper.
            case 18: {
                int end = h0_2.K(parcel);
                int number = 0;
                ArrayList list = null;
                FloatFieldWrapper floatFieldWrapper = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            number = h0_2.C(parcel, header);
                            break;
                        case 2:
                            list = h0_2.p(parcel, header, FieldSetWrapper.CREATOR);
                            break;
                        case 3:
                            floatFieldWrapper = (FloatFieldWrapper) h0_2.j(parcel, header, FloatFieldWrapper.CREATOR);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                return new IntListWrapper(number, list, floatFieldWrapper);
            }
            // Field 1 is the boolean and field 2 the list from h0_2.n. The constructor takes the
            // list first, so a record with only field 1 gives (null, flag).
            case 19: {
                int end = h0_2.K(parcel);
                ArrayList list = null;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        flag = h0_2.z(parcel, header);
                    } else if (field != 2) {
                        h0_2.I(parcel, header);
                    } else {
                        list = h0_2.n(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new BooleanListWrapper(list, flag);
            }
            // Field 1 is an int and field 2 a boolean. Any other number goes to h0_2.I.
            case 20: {
                int end = h0_2.K(parcel);
                int number = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        number = h0_2.C(parcel, header);
                    } else if (field != 2) {
                        h0_2.I(parcel, header);
                    } else {
                        flag = h0_2.z(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new IntBooleanWrapper(number, flag);
            }
            // Five ints in fields 1 to 5, then four nested models in fields 6 to 9. Each model is
            // read through its class's CREATOR, and the result is filled in by field assignment,
            // not through a constructor.
            case 21: {
                int end = h0_2.K(parcel);
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                int field4 = 0;
                int field5 = 0;
                IntValueModel intValueModel = null;
                TripleIntModel tripleIntModel = null;
                IntPairModel intPairModel = null;
                ThemeColorsWrapper themeColorsWrapper = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            field1 = h0_2.C(parcel, header);
                            break;
                        case 2:
                            field2 = h0_2.C(parcel, header);
                            break;
                        case 3:
                            field3 = h0_2.C(parcel, header);
                            break;
                        case 4:
                            field4 = h0_2.C(parcel, header);
                            break;
                        case 5:
                            field5 = h0_2.C(parcel, header);
                            break;
                        case 6:
                            intValueModel = (IntValueModel) h0_2.j(parcel, header, IntValueModel.CREATOR);
                            break;
                        case 7:
                            tripleIntModel = (TripleIntModel) h0_2.j(parcel, header, TripleIntModel.CREATOR);
                            break;
                        // The char literal '\b' equals 8 and '\t' equals 9, so these cases handle
                        // fields 8 and 9.
                        case '\b':
                            intPairModel = (IntPairModel) h0_2.j(parcel, header, IntPairModel.CREATOR);
                            break;
                        case '\t':
                            themeColorsWrapper = (ThemeColorsWrapper) h0_2.j(parcel, header, ThemeColorsWrapper.CREATOR);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                AppTheme appTheme = new AppTheme();
                appTheme.h = new IntValueModel();
                appTheme.i = new TripleIntModel();
                appTheme.j = new IntPairModel();
                appTheme.k = new ThemeColorsWrapper();
                // The five ints are copied in field order, field 1 to field 5, into c through g.
                appTheme.c = field1;
                appTheme.d = field2;
                appTheme.e = field3;
                appTheme.f = field4;
                appTheme.g = field5;
                // The nested models never end up null. Each missing one is replaced by a new
                // instance. For example, a parcel without field 7 leaves i holding a freshly
                // constructed TripleIntModel.
                appTheme.h = intValueModel == null ? new IntValueModel() : intValueModel;
                appTheme.i = tripleIntModel == null ? new TripleIntModel() : tripleIntModel;
                appTheme.j = intPairModel == null ? new IntPairModel() : intPairModel;
                appTheme.k = themeColorsWrapper == null ? new ThemeColorsWrapper() : themeColorsWrapper;
                return appTheme;
            }
            // Three ints from fields 1, 2 and 3, passed in that order. Missing ones stay 0.
            case 22: {
                int end = h0_2.K(parcel);
                int first = 0;
                int second = 0;
                int third = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        first = h0_2.C(parcel, header);
                    } else if (field == 2) {
                        second = h0_2.C(parcel, header);
                    } else if (field != 3) {
                        h0_2.I(parcel, header);
                    } else {
                        third = h0_2.C(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new ThemeColorsWrapper(first, second, third);
            }
            // Twenty fields, numbered 2 to 21. Field 13 is a list from h0_2.n, field 16 nests a
            // ThreeListModel and field 18 an ItemListModel. Field 1 is not recognised.
            case 23: {
                int end = h0_2.K(parcel);
                String field2 = null;
                String field3 = null;
                int field4 = 0;
                int field5 = 0;
                boolean field6 = false;
                boolean field7 = false;
                String field8 = null;
                boolean field9 = false;
                String field10 = null;
                String field11 = null;
                int field12 = 0;
                ArrayList field13 = null;
                // Unlike the other booleans this defaults to true. A parcel without field 15 still
                // passes true.
                boolean field15 = true;
                boolean field14 = false;
                ThreeListModel threeListModel = null;
                // Also defaults to true when field 17 is absent. Every other boolean in this
                // branch defaults to false.
                boolean field17 = true;
                ItemListModel itemListModel = null;
                int field19 = 0;
                int field20 = 0;
                boolean field21 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            field2 = h0_2.l(parcel, header);
                            break;
                        case 3:
                            field3 = h0_2.l(parcel, header);
                            break;
                        case 4:
                            field4 = h0_2.C(parcel, header);
                            break;
                        case 5:
                            field5 = h0_2.C(parcel, header);
                            break;
                        case 6:
                            field6 = h0_2.z(parcel, header);
                            break;
                        case 7:
                            field7 = h0_2.z(parcel, header);
                            break;
                        case 8:
                            field8 = h0_2.l(parcel, header);
                            break;
                        case 9:
                            field9 = h0_2.z(parcel, header);
                            break;
                        case 10:
                            field10 = h0_2.l(parcel, header);
                            break;
                        case 11:
                            field11 = h0_2.l(parcel, header);
                            break;
                        case 12:
                            field12 = h0_2.C(parcel, header);
                            break;
                        // The char literal '\r' equals 13, so this case reads field 13.
                        case '\r':
                            field13 = h0_2.n(parcel, header);
                            break;
                        case 14:
                            field14 = h0_2.z(parcel, header);
                            break;
                        case 15:
                            field15 = h0_2.z(parcel, header);
                            break;
                        case 16:
                            threeListModel = (ThreeListModel) h0_2.j(parcel, header, ThreeListModel.CREATOR);
                            break;
                        case 17:
                            field17 = h0_2.z(parcel, header);
                            break;
                        case 18:
                            itemListModel = (ItemListModel) h0_2.j(parcel, header, ItemListModel.CREATOR);
                            break;
                        case 19:
                            field19 = h0_2.C(parcel, header);
                            break;
                        case 20:
                            field20 = h0_2.C(parcel, header);
                            break;
                        case 21:
                            field21 = h0_2.z(parcel, header);
                            break;
                        default:
                            h0_2.I(parcel, header);
                            break;
                    }
                }
                h0_2.u(parcel, end);
                // Arguments follow field numbers 2 to 21. The locals field14 and field15 are
                // declared in reverse order but passed as 14 then 15.
                return new ConnectionConfiguration(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, threeListModel, field17, itemListModel, field19, field20, field21);
            }
            // A single field 1 holding a list of UriIndexModel, the class case 26 builds. The list
            // is null when absent.
            case 24: {
                int end = h0_2.K(parcel);
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        h0_2.I(parcel, header);
                    } else {
                        list = h0_2.p(parcel, header, UriIndexModel.CREATOR);
                    }
                }
                h0_2.u(parcel, end);
                return new ItemListModel(list);
            }
            // Field 1 is a UriIndexModel list, while fields 2 and 3 are lists from h0_2.n. The
            // constructor takes field 1, then field 2, then field 3, whatever order the locals are
            // declared in.
            case 25: {
                int end = h0_2.K(parcel);
                ArrayList uriList = null;
                ArrayList secondList = null;
                ArrayList firstList = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        uriList = h0_2.p(parcel, header, UriIndexModel.CREATOR);
                    } else if (field == 2) {
                        firstList = h0_2.n(parcel, header);
                    } else if (field != 3) {
                        h0_2.I(parcel, header);
                    } else {
                        secondList = h0_2.n(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new ThreeListModel(uriList, firstList, secondList);
            }
            // Field 1 holds a Uri read through Uri.CREATOR and field 2 an int. A record with only
            // field 2 gives (null, index).
            case 26: {
                int end = h0_2.K(parcel);
                int index = 0;
                Uri uri = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        uri = (Uri) h0_2.j(parcel, header, Uri.CREATOR);
                    } else if (field != 2) {
                        h0_2.I(parcel, header);
                    } else {
                        index = h0_2.C(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new UriIndexModel(uri, index);
            }
            // Two ints in fields 1 and 2, passed in that order. Case 12 holds a pair too, but in
            // fields 2 and 3.
            case 27: {
                int end = h0_2.K(parcel);
                int second = 0;
                int first = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        first = h0_2.C(parcel, header);
                    } else if (field != 2) {
                        h0_2.I(parcel, header);
                    } else {
                        second = h0_2.C(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new IntPairModel(first, second);
            }
            // Three ints from fields 1, 2 and 3, the same layout as case 22 but built as
            // TripleIntModel.
            case 28: {
                int end = h0_2.K(parcel);
                int third = 0;
                int second = 0;
                int first = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        first = h0_2.C(parcel, header);
                    } else if (field == 2) {
                        second = h0_2.C(parcel, header);
                    } else if (field != 3) {
                        h0_2.I(parcel, header);
                    } else {
                        third = h0_2.C(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new TripleIntModel(first, second, third);
            }
            // Reached for every type outside 0 to 28. It reads its int from field 1, whereas case
            // 9 reads its single int from field 2.
            default: {
                int end = h0_2.K(parcel);
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        h0_2.I(parcel, header);
                    } else {
                        value = h0_2.C(parcel, header);
                    }
                }
                h0_2.u(parcel, end);
                return new IntValueModel(value);
            }
        }
    }
}
