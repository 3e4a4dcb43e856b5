/*
 * Writes values into a Parcel as tagged fields, each an int header carrying the field id followed
 * by its payload. Fixed-size values use a single header with the size packed in. Arrays, lists,
 * strings, bundles, binders and parcelables reserve a length slot, write the payload, then go back
 * and fill in the length. beginObjectHeader and finishObjectHeader wrap a whole object the same
 * way and are called as a pair around the returned start position. Parcelable arrays and lists
 * write a count, then each element with its own length prefix, or a 0 for a null element.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Every field starts with an int header: the low 16 bits hold the id and the high 16 bits the
 * payload size. A size of 0xffff means the next int holds the real length. With writeNull false a null
 * value writes nothing at all; with writeNull true it writes a header with size 0.
 */
public class SafeParcelWriter {
   // Writes the payload length back into the slot reserved by beginVariableHeader.
   private static void finishVariableHeader(Parcel parcel, int start) {
      // The slot is the int just before start. For example, with start 8 and the end at 20, it
      // writes 12 at position 4 and then returns the cursor to 20.
      int position = parcel.dataPosition();
      parcel.setDataPosition(start - 4);
      parcel.writeInt(position - start);
      parcel.setDataPosition(position);
   }

   // Writes a non-null marker, then the parcelable, then patches the marker with the parcelable's length.
   private static void writeNestedParcelable(Parcel parcel, Parcelable parcelable, int flags) {
      // For example, if writing starts at 100, the marker fills bytes 100 to 104; a 16-byte
      // parcelable then ends at 120, so 16 is written at 100 and writing resumes at 120.
      int position = parcel.dataPosition();
      parcel.writeInt(1);
      int position1 = parcel.dataPosition();
      parcelable.writeToParcel(parcel, flags);
      int position2 = parcel.dataPosition();
      parcel.setDataPosition(position);
      parcel.writeInt(position2 - position1);
      parcel.setDataPosition(position2);
   }

   public static void writeBoolean(@NonNull Parcel parcel, int id, boolean value) {
      // A boolean takes a full 4-byte int, either 1 or 0.
      writeSmallHeader(parcel, id, 4);
      parcel.writeInt(value ? 1 : 0);
   }

   public static void writeBooleanArray(@NonNull Parcel parcel, int id, @NonNull boolean[] values, boolean writeNull) {
      if (values == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         // A variable header is needed because the array's byte size is known only after Parcel
         // writes it.
         int start = beginVariableHeader(parcel, id);
         parcel.writeBooleanArray(values);
         finishVariableHeader(parcel, start);
      }
   }

   public static void writeBooleanObject(@NonNull Parcel parcel, int id, @NonNull Boolean b, boolean writeNull) {
      if (b == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         // Same 4-byte layout as writeBoolean, so a reader sees no difference for a non-null
         // value.
         writeSmallHeader(parcel, id, 4);
         parcel.writeInt(b ? 1 : 0);
      }
   }

   public static void writeBundle(@NonNull Parcel parcel, int id, @NonNull Bundle bundle, boolean writeNull) {
      if (bundle == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeBundle(bundle);
         finishVariableHeader(parcel, start);
      }
   }

   public static void writeByteArray(@NonNull Parcel parcel, int id, @NonNull byte[] bytes, boolean writeNull) {
      if (bytes == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeByteArray(bytes);
         finishVariableHeader(parcel, start);
      }
   }

   public static void writeDouble(@NonNull Parcel parcel, int id, double d) {
      // Doubles and longs declare 8 bytes; for example, id 3 gives the header 8 << 16 | 3 =
      // 524291.
      writeSmallHeader(parcel, id, 8);
      parcel.writeDouble(d);
   }

   public static void writeDoubleList(@NonNull Parcel parcel, int id, @NonNull List<Double> list, boolean writeNull) {
      if (list == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         int size = list.size();
         // The count comes first, so a reader knows how many 8-byte values follow. An empty list
         // writes only the count 0.
         parcel.writeInt(size);

         for (int index = 0; index < size; ++index) {
            // Unboxing a null element here throws NullPointerException. The integer list behaves
            // the same way.
            parcel.writeDouble(list.get(index));
         }

         finishVariableHeader(parcel, start);
      }
   }

   public static void writeDoubleObject(@NonNull Parcel parcel, int id, @NonNull Double d, boolean writeNull) {
      if (d == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         writeSmallHeader(parcel, id, 8);
         parcel.writeDouble(d);
      }
   }

   public static void writeFloat(@NonNull Parcel parcel, int id, float f) {
      writeSmallHeader(parcel, id, 4);
      parcel.writeFloat(f);
   }

   public static void writeFloatObject(@NonNull Parcel parcel, int id, @NonNull Float f, boolean writeNull) {
      if (f == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         writeSmallHeader(parcel, id, 4);
         parcel.writeFloat(f);
      }
   }

   public static void writeStrongBinder(@NonNull Parcel parcel, int id, @NonNull IBinder binder, boolean writeNull) {
      if (binder == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeStrongBinder(binder);
         finishVariableHeader(parcel, start);
      }
   }

   public static void writeInt(@NonNull Parcel parcel, int id, int value) {
      writeSmallHeader(parcel, id, 4);
      parcel.writeInt(value);
   }

   public static void writeIntArray(@NonNull Parcel parcel, int id, @NonNull int[] values, boolean writeNull) {
      if (values == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeIntArray(values);
         finishVariableHeader(parcel, start);
      }
   }

   public static void writeIntegerList(@NonNull Parcel parcel, int id, @NonNull List<Integer> list, boolean writeNull) {
      if (list == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         int size = list.size();
         parcel.writeInt(size);

         for (int index = 0; index < size; ++index) {
            parcel.writeInt(list.get(index));
         }

         finishVariableHeader(parcel, start);
      }
   }

   public static void writeIntegerObject(@NonNull Parcel parcel, int id, @NonNull Integer value, boolean writeNull) {
      if (value == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         writeSmallHeader(parcel, id, 4);
         parcel.writeInt(value);
      }
   }

   public static void writeLong(@NonNull Parcel parcel, int id, long l) {
      writeSmallHeader(parcel, id, 8);
      parcel.writeLong(l);
   }

   public static void writeLongObject(@NonNull Parcel parcel, int id, @NonNull Long l, boolean writeNull) {
      if (l == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         writeSmallHeader(parcel, id, 8);
         parcel.writeLong(l);
      }
   }

   public static void writeParcelable(@NonNull Parcel parcel, int id, @NonNull Parcelable parcelable, int flags, boolean writeNull) {
      if (parcelable == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         // Unlike array and list elements, a single parcelable gets no extra length prefix,
         // because the field header's length already covers it.
         parcelable.writeToParcel(parcel, flags);
         finishVariableHeader(parcel, start);
      }
   }

   public static void writeString(@NonNull Parcel parcel, int id, @NonNull String s, boolean writeNull) {
      if (s == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeString(s);
         finishVariableHeader(parcel, start);
      }
   }

   public static void writeStringArray(@NonNull Parcel parcel, int id, @NonNull String[] strings, boolean writeNull) {
      if (strings == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeStringArray(strings);
         finishVariableHeader(parcel, start);
      }
   }

   public static void writeStringList(@NonNull Parcel parcel, int id, @NonNull List<String> list, boolean writeNull) {
      if (list == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         parcel.writeStringList(list);
         finishVariableHeader(parcel, start);
      }
   }

   public static <T extends Parcelable> void writeParcelableArray(@NonNull Parcel parcel, int id, @NonNull T[] parcelables, int flags, boolean writeNull) {
      if (parcelables == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         int length = parcelables.length;
         // Elements keep their positions: a null element writes 0, so the number of entries still
         // matches the count.
         parcel.writeInt(length);

         for (int index = 0; index < length; ++index) {
            T val = parcelables[index];
            if (val == null) {
               parcel.writeInt(0);
            } else {
               writeNestedParcelable(parcel, val, flags);
            }
         }

         finishVariableHeader(parcel, start);
      }
   }

   public static <T extends Parcelable> void writeParcelableList(@NonNull Parcel parcel, int id, @NonNull List<T> list, boolean writeNull) {
      if (list == null) {
         if (writeNull) {
            writeSmallHeader(parcel, id, 0);
         }
      } else {
         int start = beginVariableHeader(parcel, id);
         int size = list.size();
         parcel.writeInt(size);

         for (int index = 0; index < size; ++index) {
            T item = list.get(index);
            if (item == null) {
               parcel.writeInt(0);
            } else {
               // List elements are always written with flags 0, while writeParcelableArray passes
               // on the caller's flags.
               writeNestedParcelable(parcel, item, 0);
            }
         }

         finishVariableHeader(parcel, start);
      }
   }

   // Writes the field id with a 0xffff size marker and a length placeholder; returns the payload start.
   private static int beginVariableHeader(Parcel parcel, int id) {
      // -65536 sets the high 16 bits to the 0xffff marker, and the low 16 bits carry the id. Ids
      // must fit in 16 bits, because any higher bits are ORed into the marker bits that are
      // already set.
      parcel.writeInt(-65536 | id);
      // Length placeholder, patched later by finishVariableHeader.
      parcel.writeInt(0);
      // The returned position is where the payload begins, just after the placeholder.
      return parcel.dataPosition();
   }

   // Packs the payload size into the upper 16 bits of the field id.
   private static void writeSmallHeader(Parcel parcel, int id, int size) {
      // For example, id 5 with size 4 gives 4 << 16 | 5 = 262149. A size of 0 is what marks a null
      // value written with writeNull true.
      parcel.writeInt(size << 16 | id);
   }

   /**
    * Wraps a whole object as one variable-length field with a fixed header id. Pass the returned
    * start to finishObjectHeader once every field has been written.
    */
   public static int beginObjectHeader(@NonNull Parcel parcel) {
      return beginVariableHeader(parcel, 20293);
   }

   /**
    * Must come after the last field, so the recorded length spans all of them.
    */
   public static void finishObjectHeader(@NonNull Parcel parcel, int start) {
      finishVariableHeader(parcel, start);
   }
}
