/*
 * Spring Data Mongo repository for file documents. It pairs derived and JSON queries with field
 * projections, so each listing reads only the fields it returns.
 */
package ru.evsaria.suppaperboy.repository;

import java.util.List;

import org.springframework.data.mongodb.repository.DeleteQuery;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;

import ru.evsaria.suppaperboy.model.entity.FileEntity;

public interface FileRepository extends MongoRepository<FileEntity, String> {
    List<FileEntity> findAllByUserNameAndFullPath(String userName, String fullPath);

    /**
     * Derived delete that removes every file with this user and exact fullPath and returns the
     * removed entities.
     */
    List<FileEntity> deleteByUserNameAndFullPath(String userName, String fullPath);

    /**
     * Returns only name, createdAt and size without _id; the WithId variant adds _id.
     */
    @Query(value = "{ 'userName': ?0, 'parentDirectory': ?1 }",
            fields = "{ 'name' : 1, 'createdAt': 1, 'size': 1, '_id': 0 }")
    List<FileEntity> findByUserNameAndParentDirectory(String userName, String path);

    @Query(value = "{ 'userName': ?0, 'parentDirectory': ?1 }",
            fields = "{ 'name': 1, 'createdAt': 1, 'size': 1, '_id': 1 }")
    List<FileEntity> findByUserNameAndParentDirectoryWithId(String userName, String path);

    /**
     * Full listing for one user, including pages and fullPath but no _id.
     */
    @Query(value = "{ 'userName': ?0 }",
            fields = "{ 'name': 1, 'createdAt': 1, 'size': 1, 'parentDirectory': 1," +
                    "'fullPath': 1, 'pages': 1, '_id': 0 }")
    List<FileEntity> findAllByUserName(String userName);

    /**
     * Matches on name alone, across every user.
     */
    List<FileEntity> findByName(String name);

    /**
     * Prefix match as in DirectoryRepository: the path is quoted and anchored, so "/a/" covers
     * files in "/a/" and in all its subdirectories.
     */
    @Query("{ 'userName': ?0, 'fullPath': { $regex: ?#{'^' + T(java.util.regex.Pattern).quote([1])} } }")
    List<FileEntity> findByUserNameAndFullPathStartedWith(String userName, String fullPath);

    List<FileEntity> findAllByUserNameAndNameContainsIgnoreCase(String userName, String name);

    /**
     * Removes everything the prefix query above would return, without reporting what was deleted.
     */
    @DeleteQuery("{ 'userName': ?0, 'fullPath': { $regex: ?#{'^' + T(java.util.regex.Pattern).quote([1])} } }")
    void deleteByUserNameAndFullPathStartedWith(String userName, String fullPath);
}
