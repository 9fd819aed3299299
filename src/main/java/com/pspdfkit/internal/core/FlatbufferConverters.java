/*
 * Converts values in both directions between FlatBuffers-generated types in the fbs package and
 * the SDK's Android model types (colors, dates, rectangles, enums, measurement scale and
 * precision, JSON). Reader methods take an fbs object and build a model value; writer methods
 * write a struct into a caller-supplied FlatBufferBuilder and return its offset, except the enum
 * helpers, which return plain ordinals or bit masks. A null input yields a null result throughout,
 * except the fallback overload of toFbsEnumOffset. Enums travel as ordinals and enum sets as bit
 * masks, so each reader and writer pair must agree on these encodings. All members are static and
 * keep no state.
 */
package com.pspdfkit.internal.core;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.datastructures.Quadrilateral;
import com.pspdfkit.internal.fbs.Color;
import com.pspdfkit.internal.fbs.JsonObject;
import com.pspdfkit.internal.fbs.MeasurementScale;
import com.pspdfkit.internal.fbs.Rect;
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.PdfLog;

import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FlatbufferConverters {
   private static final String LOG_TAG = "PSPDF.FlatbuffConverter";

   /**
    * Decodes a decimal precision, where the stored value is the number of decimal places (0 gives
    * WHOLE); any value outside 0 to 4 throws. Only toMeasurementPrecision calls it, for precision
    * type 0.
    */
   private static MeasurementPrecision getFbsDecimalPrecision(com.pspdfkit.internal.fbs.MeasurementPrecision precision) {
      int precisionValue = precision.precision();
      switch(precisionValue) {
      case 0:
         return MeasurementPrecision.WHOLE;
      case 1:
         return MeasurementPrecision.ONE_DP;
      case 2:
         return MeasurementPrecision.TWO_DP;
      case 3:
         return MeasurementPrecision.THREE_DP;
      case 4:
         return MeasurementPrecision.FOUR_DP;
      default:
         throw new IllegalArgumentException("Received invalid decimal measurement precision " + precision);
      }
   }

   /**
    * Decodes a fractional precision, where the stored value is the inch denominator: 1, 2, 4, 8 or
    * 16, matching what toFbsPrecisionOffset writes. Case 3 falls into the default branch and
    * throws, like every other unlisted value.
    */
   private static MeasurementPrecision getFbsFractionalPrecision(com.pspdfkit.internal.fbs.MeasurementPrecision precision) {
      int precisionValue = precision.precision();
      switch(precisionValue) {
      case 1:
         return MeasurementPrecision.WHOLE_INCH;
      case 2:
         return MeasurementPrecision.HALVES_INCH;
      case 3:
      default:
         throw new IllegalArgumentException("Received invalid fraction measurement precision " + precision);
      case 4:
         return MeasurementPrecision.QUARTERS_INCH;
      case 8:
         return MeasurementPrecision.EIGHTHS_INCH;
      case 16:
         return MeasurementPrecision.SIXTEENTHS_INCH;
      }
   }

   @Nullable
   public static Integer toColor(@Nullable Color color) {
      Integer result;
      if (color != null) {
         result = (int)color.aarrggbb();
      } else {
         result = null;
      }

      return result;
   }

   @Nullable
   public static Date toDate(@Nullable com.pspdfkit.internal.fbs.Date date) {
      Object result;
      if (date != null) {
         result = new Date(date.unixtime() * 1000L);
      } else {
         result = null;
      }

      return (Date)result;
   }

   @Nullable
   public static EdgeInsets toEdgeInset(com.pspdfkit.internal.fbs.EdgeInsets insets) {
      Object result;
      if (insets != null) {
         // EdgeInsets takes top, left, bottom, right in that order, which is not the order of the
         // accessor names in a RectF.
         result = new EdgeInsets(insets.top(), insets.left(), insets.bottom(), insets.right());
      } else {
         result = null;
      }

      return (EdgeInsets)result;
   }

   /**
    * The ordinal indexes the enum's constants directly with no range check, so an out-of-range
    * ordinal throws ArrayIndexOutOfBoundsException.
    */
   @NonNull
   public static <T extends Enum<T>> T toEnum(int ordinal, Class<T> enumClass) {
      return (T)((Object)enumClass.getEnumConstants()[ordinal]);
   }

   /**
    * Decodes a bit mask written by toFbsEnumSetOffset. For example, bits 5 (binary 101) gives the
    * constants with ordinals 0 and 2. It returns null rather than an empty set when nothing
    * matched and no fallback was given.
    */
   @Nullable
   public static <T extends Enum<T>> EnumSet<T> toEnumSet(long bits, Class<T> enumClass, @Nullable T fallback) {
      EnumSet set = EnumSet.noneOf(enumClass);

      // Each set bit selects the enum constant with that ordinal.
      for(int i = 0; i < enumClass.getEnumConstants().length; ++i) {
         if ((1 << i & bits) != 0L) {
            set.add(enumClass.getEnumConstants()[i]);
         }
      }

      // The fallback is used only when no bit matched a constant.
      if (fallback != null && set.isEmpty()) {
         set.add(fallback);
      }

      if (set.isEmpty()) {
         set = null;
      }

      return set;
   }

   @Nullable
   public static Integer toFbsColorOffset(@Nullable Integer color, @NonNull FlatBufferBuilder builder) {
      Object result;
      if (color != null) {
         result = Color.createColor(builder, color);
      } else {
         result = null;
      }

      return (Integer)result;
   }

   @Nullable
   public static Integer toFbsDateOffset(@Nullable Date date, @NonNull FlatBufferBuilder builder) {
      Object result;
      if (date != null) {
         // Stores whole seconds, so the milliseconds part is dropped and does not survive a round
         // trip through toDate.
         result = com.pspdfkit.internal.fbs.Date.createDate(builder, date.getTime() / 1000L);
      } else {
         result = null;
      }

      return (Integer)result;
   }

   /**
    * Returns the ordinal as a short value rather than a builder offset. A null value stays null,
    * unlike the two-argument overload below.
    */
   @Nullable
   public static <T extends Enum<T>> Short toFbsEnumOffset(@Nullable T value) {
      Object result;
      if (value != null) {
         result = (short)value.ordinal();
      } else {
         result = null;
      }

      return (Short)result;
   }

   /**
    * Builds the mask that toEnumSet reads back: null stays null, an empty set gives 0, and
    * otherwise each ordinal sets one bit. For example, ordinals 0 and 3 give 1 | 8 = 9.
    */
   @Nullable
   public static <T extends Enum<T>> Long toFbsEnumSetOffset(@Nullable EnumSet<T> set) {
      Long result;
      if (set == null) {
         result = null;
      } else if (set.isEmpty()) {
         result = 0L;
      } else {
         long bits = 0L;
         Iterator<T> iterator = set.iterator();

         // One bit per contained ordinal.
         while(true) {
            // Assigning before the exit check means the result holds the complete mask when the
            // loop breaks.
            result = bits;
            if (!iterator.hasNext()) {
               break;
            }

            bits |= (long)(1 << iterator.next().ordinal());
         }
      }

      return result;
   }

   @Nullable
   public static Integer toFbsFloatOffset(@Nullable Float value, @NonNull FlatBufferBuilder builder) {
      Object result;
      if (value != null) {
         result = com.pspdfkit.internal.fbs.Float.createFloat(builder, value);
      } else {
         result = null;
      }

      return (Integer)result;
   }

   /**
    * Encodes a precision as a value and type pair that toMeasurementPrecision decodes. For
    * example, QUARTERS_INCH becomes (4, 1). WHOLE has no case and takes the default (0, 0), which
    * decodes back to WHOLE.
    */
   @Nullable
   public static Integer toFbsPrecisionOffset(@Nullable MeasurementPrecision precision, @NonNull FlatBufferBuilder builder) {
      Integer result;
      if (precision == null) {
         result = null;
      } else {
         int precisionValue;
         // 0 = decimal precision, 1 = fractional precision
         short precisionType;
         switch(precision) {
         case ONE_DP:
            precisionValue = 1;
            precisionType = 0;
            break;
         case TWO_DP:
            precisionValue = 2;
            precisionType = 0;
            break;
         case THREE_DP:
            precisionValue = 3;
            precisionType = 0;
            break;
         case FOUR_DP:
            precisionValue = 4;
            precisionType = 0;
            break;
         case WHOLE_INCH:
            precisionValue = 1;
            precisionType = 1;
            break;
         case HALVES_INCH:
            precisionValue = 2;
            precisionType = 1;
            break;
         case QUARTERS_INCH:
            precisionValue = 4;
            precisionType = 1;
            break;
         case EIGHTHS_INCH:
            precisionValue = 8;
            precisionType = 1;
            break;
         case SIXTEENTHS_INCH:
            precisionValue = 16;
            precisionType = 1;
            break;
         default:
            precisionValue = 0;
            precisionType = 0;
            break;
         }

         result = com.pspdfkit.internal.fbs.MeasurementPrecision.createMeasurementPrecision(builder, precisionValue, precisionType);
      }

      return result;
   }

   @Nullable
   public static Integer toFbsRectOffset(@Nullable RectF rect, @NonNull FlatBufferBuilder builder) {
      Object result;
      if (rect != null) {
         // Arguments go in as left, bottom, right, top. toRect reads the same struct fields back
         // by name, so changing this order changes which field each edge is stored in.
         result = Rect.createRect(builder, rect.left, rect.bottom, rect.right, rect.top);
      } else {
         result = null;
      }

      return (Integer)result;
   }

   @Nullable
   public static Integer toFbsScaleOffset(@Nullable Scale scale, @NonNull FlatBufferBuilder builder) {
      Object result;
      if (scale == null) {
         result = null;
      } else {
         // Both units are written as enum ordinals and read back with toEnum, so the ordinal order
         // of UnitFrom and UnitTo is part of the stored format.
         result = MeasurementScale.createMeasurementScale(builder, toFbsEnumOffset(scale.unitFrom), toFbsEnumOffset(scale.unitTo), scale.valueFrom, scale.valueTo);
      }

      return (Integer)result;
   }

   @Nullable
   public static Float toFloat(@Nullable com.pspdfkit.internal.fbs.Float value) {
      Object result;
      if (value != null) {
         result = Float.valueOf(value.value());
      } else {
         result = null;
      }

      return (Float)result;
   }

   /**
    * Returns null when the object or its string is missing or the string is not valid JSON. A
    * parse failure is logged at debug level and not rethrown.
    */
   @Nullable
   public static JSONObject toJSONObject(@Nullable JsonObject object) {
      if (object != null) {
         String json = object.value();
         if (json != null) {
            try {
               return new JSONObject(json);
            } catch (JSONException e) {
               PdfLog.d("PSPDF.FlatbuffConverter", e, "Can't parse custom data json: %s", new Object[]{json});
            }
         }
      }

      return null;
   }

   /**
    * Precision type 0 selects the decimal decoder and 1 the fractional decoder; any other type
    * throws, as the helpers do for unknown values.
    */
   @Nullable
   public static MeasurementPrecision toMeasurementPrecision(@Nullable com.pspdfkit.internal.fbs.MeasurementPrecision precision) {
      MeasurementPrecision result;
      if (precision == null) {
         result = null;
      } else {
         int precisionType = precision.precisionType();
         if (precisionType == 0) {
            result = getFbsDecimalPrecision(precision);
         } else if (precisionType == 1) {
            result = getFbsFractionalPrecision(precision);
         } else {
            throw new IllegalArgumentException("Received invalid measurement precision type" + precision);
         }
      }

      return result;
   }

   @Nullable
   public static Scale toMeasurementScale(@Nullable MeasurementScale scale) {
      Object result;
      if (scale == null) {
         result = null;
      } else {
         // toEnum does not range-check, so a stored unit ordinal beyond the enum's constants
         // throws here instead of yielding null.
         result = new Scale(scale.from(), (Scale.UnitFrom)toEnum(scale.unitFrom(), Scale.UnitFrom.class), scale.to(), (Scale.UnitTo)toEnum(scale.unitTo(), Scale.UnitTo.class));
      }

      return (Scale)result;
   }

   @Nullable
   public static Quadrilateral toQuadrilateral(@Nullable com.pspdfkit.internal.fbs.Quadrilateral quadrilateral) {
      Object result;
      if (quadrilateral == null) {
         result = null;
      } else {
         // The eight corner coordinates are copied in the same order the Quadrilateral constructor
         // takes them: top-left, top-right, bottom-left, bottom-right, each as x then y.
         result = new Quadrilateral(quadrilateral.topLeftX(), quadrilateral.topLeftY(), quadrilateral.topRightX(), quadrilateral.topRightY(), quadrilateral.bottomLeftX(), quadrilateral.bottomLeftY(), quadrilateral.bottomRightX(), quadrilateral.bottomRightY());
      }

      return (Quadrilateral)result;
   }

   @Nullable
   public static RectF toRect(@Nullable Rect rect) {
      Object result;
      if (rect != null) {
         result = new RectF(rect.left(), rect.top(), rect.right(), rect.bottom());
      } else {
         result = null;
      }

      return (RectF)result;
   }

   /**
    * Non-null variant of the overload above: a null value is written as the fallback's ordinal, so
    * the result is always a short ordinal and never null.
    */
   public static <T extends Enum<T>> short toFbsEnumOffset(@Nullable T value, @NonNull T fallback) {
      int ordinal;
      if (value != null) {
         ordinal = value.ordinal();
      } else {
         ordinal = fallback.ordinal();
      }

      return (short)ordinal;
   }
}
