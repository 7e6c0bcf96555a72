/*
 * Maps documents in the MongoDB files collection, storing the file content as BSON binary inside
 * the same document alongside its metadata.
 */
package ru.evsaria.suppaperboy.model.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.bson.types.Binary;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * As with directories, the unique userName and fullPath index allows at most one file per path for
 * each user.
 */
@Document(collection = "files")
@CompoundIndex(name = "fullIndex", def = "{ 'userName': 1, 'fullPath': 1}", unique = true)
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Accessors(chain = true)
public class FileEntity {
    @Id
    private String id;
    private String name;
    private String size;
    private String createdAt;
    @Indexed
    private String userName;
    @Indexed
    private String parentDirectory;
    private String fullPath;
    private Binary file;
    /**
     * The application/pdf default applies only through the no-args constructor; the all-args
     * constructor sets type from its argument.
     */
    @Indexed
    private String type = "application/pdf";
    private Integer pages;
}
