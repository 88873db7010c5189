/*
 * Converts UserFeedbackGet to and from a JSON object with keys "id" and "questions", passing each
 * value to an adapter taken from the Moshi instance. fromJson accepts the keys in any order, skips
 * unknown ones and records in a bit mask which fields it read, so absent fields take the class
 * defaults. toJson always writes both keys.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION_ERROR", "UNUSED_EXPRESSION", "unused")
class UserFeedbackGetJsonAdapter(moshi: Moshi) : JsonAdapter<UserFeedbackGet>() {
    /**
     * selectName returns positions in this list, so 0 is id and 1 is questions; reordering these
     * strings would mismatch the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "questions")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")

    private val userFeedbackQuestionsAdapter: JsonAdapter<UserFeedbackQuestions> =
            moshi.adapter(UserFeedbackQuestions::class.java, emptySet(), "questions")

    /**
     * Caches the defaults-taking constructor; two threads racing can both look it up, which only
     * repeats the same reflection.
     */
    @Volatile
    private var constructorRef: Constructor<UserFeedbackGet>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserFeedbackGet)"

    public override fun fromJson(reader: JsonReader): UserFeedbackGet {
        var id: Long? = 0L
        var questions: UserFeedbackQuestions? = null
        // Every bit starts set; clearing bit 0 records that id was read and clearing bit 1 records
        // questions.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id is rejected rather than replaced by the default.
                    id = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x0000001.inv()
                }
                1 -> {
                    questions = userFeedbackQuestionsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("questions", "questions", reader)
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
        // Seeing both keys leaves -4 (0xfffffffc) and the plain constructor runs; with only
        // questions present the mask is -3, so the other branch ignores id's placeholder 0L and
        // uses the declared -1.
        return if (mask0 == 0xfffffffc.toInt()) {
            UserFeedbackGet(
                id!!,
                questions as UserFeedbackQuestions
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    UserFeedbackGet::class.java.getDeclaredConstructor(
                        Long::class.javaPrimitiveType,
                        UserFeedbackQuestions::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                id,
                questions,
                mask0,
                null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: UserFeedbackGet?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("questions")
        userFeedbackQuestionsAdapter.toJson(writer, value_.questions)
        writer.endObject()
    }
}
