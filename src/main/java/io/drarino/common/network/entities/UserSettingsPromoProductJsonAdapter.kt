/*
 * Converts UserSettingsPromoProduct to and from JSON, delegating each field to a Moshi adapter
 * created once in the constructor. Reading matches names against a fixed options table and gathers
 * values in locals. It then calls either the plain constructor or Kotlin's defaults constructor,
 * depending on whether fuelTypes and locationIds appeared. The only mutable state is a cached
 * reflective constructor.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSettingsPromoProductJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserSettingsPromoProduct>() {

  /**
   * Order matters: selectName returns a matched name's position in this list, and the when
   * branches in localFromJson are keyed by those positions.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "groupId",
      "priority",
      "url",
      "urlKey",
      "uptitleKey",
      "titleKey",
      "images",
      "fuelTypes",
      "locationIds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * javaObjectType requests boxed Integer, so a JSON null can be read into priority.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "priority")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
          String::class.java), emptySet(), "images")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "fuelTypes")

  @Volatile
  private var constructorRef: Constructor<UserSettingsPromoProduct>? = null

  override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(").append("UserSettingsPromoProduct").append(')')
  }

  override fun fromJson(reader: JsonReader): UserSettingsPromoProduct {
    return localFromJson(reader)
  }

  private fun localFromJson(reader: JsonReader): UserSettingsPromoProduct {
    var localId: String? = null
    var localGroupId: String? = null
    var localPriority: Int? = null
    var localUrl: String? = null
    var localUrlKey: String? = null
    var localUptitleKey: String? = null
    var localTitleKey: String? = null
    var localImages: Map<String, String>? = null
    var localFuelTypes: List<String>? = null
    var localLocationIds: List<String>? = null
    // Each bit stands for a constructor parameter by index, and a set bit tells the defaults
    // constructor to use the declared default; all bits start set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for names not in options, so unknown fields are skipped along with
      // their values.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // id, groupId and images reject an explicit JSON null here, while a missing key is only
        // reported after the object ends.
        0 -> localId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> localGroupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)
        2 -> localPriority = nullableIntAdapter.fromJson(reader)
        3 -> localUrl = nullableStringAdapter.fromJson(reader)
        4 -> localUrlKey = nullableStringAdapter.fromJson(reader)
        5 -> localUptitleKey = nullableStringAdapter.fromJson(reader)
        6 -> localTitleKey = nullableStringAdapter.fromJson(reader)
        7 -> localImages = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "images", "images", reader)
        8 -> {
          localFuelTypes = nullableListOfStringAdapter.fromJson(reader)
          // Clearing bit 8 marks fuelTypes as supplied even when the JSON value was null, so an
          // explicit null stays null rather than becoming an empty list.
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          localLocationIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
      }
    }
    reader.endObject()
    // -769 equals ~0x300, meaning bits 8 and 9 were both cleared, so every parameter has a read
    // value and the ordinary constructor suffices.
    if (mask0 == -769) {
      return UserSettingsPromoProduct(
          id = localId ?: throw Util.missingProperty("id", "id", reader),
          groupId = localGroupId ?: throw Util.missingProperty("groupId", "groupId", reader),
          priority = localPriority,
          url = localUrl,
          urlKey = localUrlKey,
          uptitleKey = localUptitleKey,
          titleKey = localTitleKey,
          images = localImages ?: throw Util.missingProperty("images", "images", reader),
          fuelTypes = localFuelTypes,
          locationIds = localLocationIds
      )
    } else {
      // Example: if only fuelTypes is present, mask0 is ~0x100 = -257, so this branch runs and the
      // still-set bit 9 gives locationIds its default emptyList().
      @Suppress("LocalVariableName")
      val localConstructorRef = this.constructorRef ?: UserSettingsPromoProduct::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaObjectType, String::class.java, String::class.java,
          String::class.java, String::class.java, Map::class.java, List::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }

      // Arguments must follow the parameter types looked up above; mask0 and a null marker fill
      // the two extra parameters Kotlin adds for default values.
      return localConstructorRef.newInstance(
           localId ?: throw Util.missingProperty("id", "id", reader),
           localGroupId ?: throw Util.missingProperty("groupId", "groupId", reader),
           localPriority,
           localUrl,
           localUrlKey,
           localUptitleKey,
           localTitleKey,
           localImages ?: throw Util.missingProperty("images", "images", reader),
           localFuelTypes,
           localLocationIds,
          mask0,
          null /* DefaultConstructorMarker */
      )
    }
  }

  /**
   * Null values are rejected; callers that need null output must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: UserSettingsPromoProduct?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    localToJson(writer, value_)
  }

  private fun localToJson(writer: JsonWriter, value_: UserSettingsPromoProduct) {
    writer.beginObject()
    writer.name("id")
    this.stringAdapter.toJson(writer, value_.id)

    writer.name("groupId")
    this.stringAdapter.toJson(writer, value_.groupId)

    writer.name("priority")
    this.nullableIntAdapter.toJson(writer, value_.priority)

    writer.name("url")
    this.nullableStringAdapter.toJson(writer, value_.url)

    writer.name("urlKey")
    this.nullableStringAdapter.toJson(writer, value_.urlKey)

    writer.name("uptitleKey")
    this.nullableStringAdapter.toJson(writer, value_.uptitleKey)

    writer.name("titleKey")
    this.nullableStringAdapter.toJson(writer, value_.titleKey)

    writer.name("images")
    this.mapOfStringStringAdapter.toJson(writer, value_.images)

    writer.name("fuelTypes")
    this.nullableListOfStringAdapter.toJson(writer, value_.fuelTypes)

    writer.name("locationIds")
    this.nullableListOfStringAdapter.toJson(writer, value_.locationIds)

    writer.endObject()
  }
}
