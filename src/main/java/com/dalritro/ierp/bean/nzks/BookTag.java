package com.dalritro.ierp.bean.nzks;

/**
 * A tag of a book in the store's book reply; nothing reads its fields.
 */
public class BookTag {
}
