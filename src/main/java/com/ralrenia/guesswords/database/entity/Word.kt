package com.ralrenia.guesswords.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "word_table")
class Word(
        @PrimaryKey(autoGenerate = true) val id: Int?,
        val word: String,
        @ColumnInfo(defaultValue = "1")
        val generated: Boolean
) {
    // Words created without a flag count as generated
    @Ignore
    constructor(id: Int?, word: String) : this(id, word, true)
}
