/*
 * Maps documents in the MongoDB directories collection, with Lombok chainable setters so several
 * fields can be set in one expression.
 */
package ru.evsaria.suppaperboy.model.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The unique compound index rejects saving a second directory with the same userName and fullPath
 * pair, so each path exists at most once per user.
 */
@Document(collection = "directories")
@CompoundIndex(name = "fullIndex", def = "{ 'userName': 1, 'fullPath': 1}", unique = true)
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Accessors(chain = true)
public class DirectoryEntity {
    @Id
    private String id;
    private String name;
    private String createdAt;
    private String modifiedAt;
    /**
     * The separate indexes on userName and parentDirectory serve lookups by either field alone.
     */
    @Indexed
    private String userName;
    @Indexed
    private String parentDirectory;
    private String fullPath;
}
