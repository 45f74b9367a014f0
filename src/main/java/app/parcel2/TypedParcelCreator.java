/*
 * Rebuilds parcelable objects from parcels, with one creator class serving many types chosen by
 * the integer given at construction. Types 0 through 28 each have their own layout, and any other
 * value uses the default layout. Each branch of createFromParcel reads headers up to an end
 * position and stores each recognised field into a local by its id. Unrecognised ids go to the
 * skip path. After a closing call on the end position, the branch passes the locals to one
 * constructor. newArray uses the same type-to-class mapping, so the two switches have to change
 * together.
 */
package app.parcel2;

import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.wearable.AppTheme;
import com.google.android.gms.wearable.ConnectionConfiguration;
import com.google.android.gms.wearable.Term;

import java.util.ArrayList;

public final class TypedParcelCreator implements Parcelable.Creator {
    /**
     * Fixed per instance. It selects both the layout read in createFromParcel and the array class
     * from newArray. Values outside 0 to 28, including negatives, fall to the default branches.
     */
    public final int type;

    public TypedParcelCreator(int i) {
        type = i;
    }

    // In every case the low 16 bits of a field header hold the field id.
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Every branch has one shape. The value from x1.h0_2.K serves as the end position, the
        // loop reads a header while the data position is below it, and x1.h0_2.u is then called
        // with that end. Locals start at 0, false or null, so a field absent from the parcel
        // reaches the constructor with that default. A repeated id keeps the last value read.
        switch (type) {
            case 0: {
                // Layout 0 has a single byte-array field with id 1. Ids start at 1 here, as in
                // layouts 3, 17, 18, 21, 25, 26, 27 and 28, while the rest start at 2.
                int end = x1.h0_2.K(parcel);
                byte[] data = null;
                while (parcel.dataPosition() < end) {
                    // Reading the header moves the parcel forward. Each case of the inner switch
                    // has to consume that field's body, or hand it to the default path, so the
                    // next readInt lands on the next header.
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            data = x1.h0_2.h(parcel, header);
                            break;
                        default:
                            // Every id a layout does not name goes to x1.h0_2.I, which is the same
                            // call each branch uses in its default case.
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new Payload(data);
            }
            // Layout 1 has an int at id 2 and, at id 3, a list built with CapabilityInfo.CREATOR,
            // so each element goes through the reader in CapabilityInfo.
            case 1: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            list = x1.h0_2.p(parcel, header, CapabilityInfo.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntBoolData(value, list);
            }
            // Layout 2 pairs an int at id 2 with one AppTheme read through AppTheme.CREATOR at id
            // 3. The cast relies on that creator producing an AppTheme.
            case 2: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                AppTheme theme = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            theme = (AppTheme) x1.h0_2.j(parcel, header, AppTheme.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                // Without an id 3 field the theme stays null and is still passed on.
                return new IntAppThemeParcel(value, theme);
            }
            // Layout 3 reads an int at id 1 and a boolean at id 2. Layout 26 reads the same ids
            // and types, and layouts 8 and 10 read the pair at ids 2 and 3. Only the type value
            // given at construction decides which class is built, so the ids have to match
            // whatever wrote that type.
            case 3: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 2:
                            flag = x1.h0_2.z(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new SafeReaded(value, flag);
            }
            // Layout 4 adds a typed array of EntryParcel at id 4 after the int and the boolean.
            // The array stays null when id 4 is absent.
            case 4: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                boolean flag = false;
                EntryParcel[] entries = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            flag = x1.h0_2.z(parcel, header);
                            break;
                        case 4:
                            entries = (EntryParcel[]) x1.h0_2.o(parcel, header, EntryParcel.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntBoolPairParcel(value, flag, entries);
            }
            // Layout 5 nests a whole CapabilityInfo at id 3, whose own fields are parsed by
            // CapabilityInfo.CREATOR.
            case 5: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                CapabilityInfo capabilityInfo = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            capabilityInfo = (CapabilityInfo) x1.h0_2.j(parcel, header, CapabilityInfo.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntStringBoolParcel(value, capabilityInfo);
            }
            // Layouts 6, 7 and 19 read a ParcelFileDescriptor at id 3 next to an int at id 2.
            // Layouts 6 and 19 differ only in the class they build.
            case 6: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ParcelFileDescriptor descriptor = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            descriptor = (ParcelFileDescriptor) x1.h0_2.j(parcel, header, ParcelFileDescriptor.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntBoolArrayParcel(value, descriptor);
            }
            case 7: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ParcelFileDescriptor descriptor = null;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            descriptor = (ParcelFileDescriptor) x1.h0_2.j(parcel, header, ParcelFileDescriptor.CREATOR);
                            break;
                        // Layout 7 also reads a boolean at id 4, and the constructor takes it
                        // last.
                        case 4:
                            flag = x1.h0_2.z(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntFlagStringBoolParcel(value, descriptor, flag);
            }
            // Layouts 8 and 10 read the same ids and types but build different classes.
            case 8: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            flag = x1.h0_2.z(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntFlagBoolParcel(value, flag);
            }
            // Layout 9 reads two booleans, at ids 3 and 4, and passes them to the constructor in
            // that order after the int.
            case 9: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                boolean flag = false;
                boolean secondFlag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            flag = x1.h0_2.z(parcel, header);
                            break;
                        case 4:
                            secondFlag = x1.h0_2.z(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntBoolCheckedParcel(value, flag, secondFlag);
            }
            case 10: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            flag = x1.h0_2.z(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntBoolParcel(value, flag);
            }
            // Layouts 11, 16 and 24 share an int at id 2 and a string at id 3, and differ only in
            // the class they build.
            case 11: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                String str = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            str = x1.h0_2.l(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntStringParcel(value, str);
            }
            // Layout 12 reads one ConnectionConfiguration at id 3, and layout 13 reads an array of
            // them at the same id.
            case 12: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ConnectionConfiguration configuration = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            configuration = (ConnectionConfiguration) x1.h0_2.j(parcel, header, ConnectionConfiguration.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableParcel1(value, configuration);
            }
            case 13: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ConnectionConfiguration[] configurations = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            configurations = (ConnectionConfiguration[]) x1.h0_2.o(parcel, header, ConnectionConfiguration.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableArrayParcel(value, configurations);
            }
            // Layout 14 reads a list of Node at id 3, and layout 22 reads a single Node at the
            // same id.
            case 14: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            list = x1.h0_2.p(parcel, header, Node.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableListParcelB(value, list);
            }
            // Layout 15 nests one AssetPayload at id 3 beside the int at id 2.
            case 15: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                AssetPayload assetPayload = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            assetPayload = (AssetPayload) x1.h0_2.j(parcel, header, AssetPayload.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableParcel30(value, assetPayload);
            }
            case 16: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                String str = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            str = x1.h0_2.l(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntStringParcelB(value, str);
            }
            // Layout 17 nests one Payload at id 2 and layout 18 a list of Payload at id 2, both
            // with the int at id 1.
            case 17: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                Payload payload = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 2:
                            payload = (Payload) x1.h0_2.j(parcel, header, Payload.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableParcelB(value, payload);
            }
            case 18: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 2:
                            list = x1.h0_2.p(parcel, header, Payload.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableListParcel(value, list);
            }
            case 19: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ParcelFileDescriptor descriptor = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            descriptor = (ParcelFileDescriptor) x1.h0_2.j(parcel, header, ParcelFileDescriptor.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableParcel35(value, descriptor);
            }
            // Layout 20 has no fields. Every header up to the end position is passed to x1.h0_2.I,
            // so nothing is kept, and an EmptyParcel is built whatever the parcel held.
            case 20: {
                int end = x1.h0_2.K(parcel);
                while (parcel.dataPosition() < end) {
                    x1.h0_2.I(parcel, parcel.readInt());
                }
                x1.h0_2.u(parcel, end);
                return new EmptyParcel();
            }
            // Layout 21 reads two lists, at ids 2 and 3, through x1.h0_2.n, which is given no
            // creator, unlike the typed list reads in other layouts.
            case 21: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ArrayList list = null;
                ArrayList secondList = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 2:
                            list = x1.h0_2.n(parcel, header);
                            break;
                        case 3:
                            secondList = x1.h0_2.n(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntStringPairParcel(value, list, secondList);
            }
            case 22: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                Node node = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            node = (Node) x1.h0_2.j(parcel, header, Node.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableParcelC(value, node);
            }
            // Layout 23 has no int field. It reads an IBinder at id 2, an IntentFilter array at id
            // 3 and two strings at ids 4 and 5, and passes them on in that order.
            case 23: {
                int end = x1.h0_2.K(parcel);
                IBinder binder = null;
                IntentFilter[] filters = null;
                String str = null;
                String secondStr = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            binder = x1.h0_2.B(parcel, header);
                            break;
                        case 3:
                            filters = (IntentFilter[]) x1.h0_2.o(parcel, header, IntentFilter.CREATOR);
                            break;
                        case 4:
                            str = x1.h0_2.l(parcel, header);
                            break;
                        case 5:
                            secondStr = x1.h0_2.l(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableParcelableSupport(binder, filters, str, secondStr);
            }
            case 24: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                String str = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            str = x1.h0_2.l(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntStringMarkedParcel(value, str);
            }
            // Layout 25 reads an int, an int and a byte array at ids 1, 2 and 3. The constructor
            // takes the bytes first, then the two ints in id order, so keep that argument order if
            // the fields change.
            case 25: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                int secondValue = 0;
                byte[] data = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 2:
                            secondValue = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            data = x1.h0_2.h(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntByteArrayParcel(data, value, secondValue);
            }
            case 26: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 2:
                            flag = x1.h0_2.z(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableParcelE(value, flag);
            }
            // Layout 27 reads a list of Term at id 2 after the int at id 1.
            case 27: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 2:
                            list = x1.h0_2.p(parcel, header, Term.CREATOR);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntParcelableParcelListD(value, list);
            }
            // Layout 28 puts the string first at id 1 and two ints at ids 2 and 3, and the
            // constructor takes them in that same order.
            case 28: {
                int end = x1.h0_2.K(parcel);
                String str = null;
                int value = 0;
                int secondValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            str = x1.h0_2.l(parcel, header);
                            break;
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            secondValue = x1.h0_2.C(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntStringIntParcel(str, value, secondValue);
            }
            // Any type value not listed, such as 29 or -1, lands here. It reads an int, a string,
            // a byte array and a second string at ids 2 to 5. newArray's default returns the same
            // class, which keeps the pair consistent.
            default: {
                int end = x1.h0_2.K(parcel);
                int value = 0;
                String str = null;
                byte[] data = null;
                String secondStr = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            value = x1.h0_2.C(parcel, header);
                            break;
                        case 3:
                            str = x1.h0_2.l(parcel, header);
                            break;
                        case 4:
                            data = x1.h0_2.h(parcel, header);
                            break;
                        case 5:
                            secondStr = x1.h0_2.l(parcel, header);
                            break;
                        default:
                            x1.h0_2.I(parcel, header);
                            break;
                    }
                }
                x1.h0_2.u(parcel, end);
                return new IntStringBytesParcel(value, str, data, secondStr);
            }
        }
    }

    @Override
    public final Object[] newArray(int length) {
        // Each case returns an array of the class that the same case of createFromParcel
        // constructs, so the array can hold what that creator yields. For example, type 25 gives
        // IntByteArrayParcel[] to match the IntByteArrayParcel built from ids 1 to 3. A negative
        // length throws NegativeArraySizeException, as for any Java array creation.
        switch (type) {
            case 0:
                return new Payload[length];
            case 1:
                return new IntBoolData[length];
            case 2:
                return new IntAppThemeParcel[length];
            case 3:
                return new SafeReaded[length];
            case 4:
                return new IntBoolPairParcel[length];
            case 5:
                return new IntStringBoolParcel[length];
            case 6:
                return new IntBoolArrayParcel[length];
            case 7:
                return new IntFlagStringBoolParcel[length];
            case 8:
                return new IntFlagBoolParcel[length];
            case 9:
                return new IntBoolCheckedParcel[length];
            case 10:
                return new IntBoolParcel[length];
            case 11:
                return new IntStringParcel[length];
            case 12:
                return new IntParcelableParcel1[length];
            case 13:
                return new IntParcelableArrayParcel[length];
            case 14:
                return new IntParcelableListParcelB[length];
            case 15:
                return new IntParcelableParcel30[length];
            case 16:
                return new IntStringParcelB[length];
            case 17:
                return new IntParcelableParcelB[length];
            case 18:
                return new IntParcelableListParcel[length];
            case 19:
                return new IntParcelableParcel35[length];
            case 20:
                return new EmptyParcel[length];
            case 21:
                return new IntStringPairParcel[length];
            case 22:
                return new IntParcelableParcelC[length];
            case 23:
                return new IntParcelableParcelableSupport[length];
            case 24:
                return new IntStringMarkedParcel[length];
            case 25:
                return new IntByteArrayParcel[length];
            case 26:
                return new IntParcelableParcelE[length];
            case 27:
                return new IntParcelableParcelListD[length];
            case 28:
                return new IntStringIntParcel[length];
            // Unlisted types, including negatives, get IntStringBytesParcel arrays, matching the
            // default branch of createFromParcel.
            default:
                return new IntStringBytesParcel[length];
        }
    }
}
