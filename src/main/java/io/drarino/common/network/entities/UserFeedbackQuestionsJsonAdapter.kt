/*
 * Maps UserFeedbackQuestions to and from a JSON object with keys "block1" and "block2", both
 * decoded by one shared list-of-strings adapter. fromJson skips unknown keys and marks in a bit
 * mask which of the two it saw. A missing block therefore becomes an empty list through the class
 * defaults, while an explicit JSON null stays null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION_ERROR", "UNUSED_EXPRESSION", "unused")
class UserFeedbackQuestionsJsonAdapter(moshi: Moshi) :
        JsonAdapter<UserFeedbackQuestions>() {
    private val options: JsonReader.Options = JsonReader.Options.of("block1",
            "block2")

    /**
     * One adapter serves both fields because they share the same List<String> type.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "block1")

    @Volatile
    private var constructorRef: Constructor<UserFeedbackQuestions>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserFeedbackQuestions)"

    public override fun fromJson(reader: JsonReader): UserFeedbackQuestions {
        var block1: List<String>? = null
        var block2: List<String>? = null
        // Bit 0 tracks block1 and bit 1 tracks block2; a bit still set after the loop means that
        // key never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    block1 = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000001.inv()
                }
                1 -> {
                    block2 = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000002.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"block1":["a"]} leaves the mask at -2, so the reflective path runs and
        // block2 becomes emptyList() instead of the local null.
        return if (mask0 == 0xfffffffc.toInt()) {
            UserFeedbackQuestions(
                block1,
                block2
            )
        } else {
            // Found once, stored in constructorRef and reused for later partial objects; the
            // trailing null fills the marker argument.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    UserFeedbackQuestions::class.java.getDeclaredConstructor(
                        List::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                block1,
                block2,
                mask0,
                null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: UserFeedbackQuestions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("block1")
        nullableListOfStringAdapter.toJson(writer, value_.block1)
        writer.name("block2")
        nullableListOfStringAdapter.toJson(writer, value_.block2)
        writer.endObject()
    }
}
