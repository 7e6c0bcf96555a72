/*
 * Spring Data Mongo repository for directory documents. It mixes derived queries, JSON queries
 * with field projections and the CustomRepository update, and each declared query filters by
 * userName.
 */
package ru.evsaria.suppaperboy.repository;

import java.util.List;

import org.springframework.data.mongodb.repository.DeleteQuery;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;

import ru.evsaria.suppaperboy.model.entity.DirectoryEntity;

public interface DirectoryRepository extends MongoRepository<DirectoryEntity, String>, CustomRepository {

    List<DirectoryEntity> findAllByUserNameAndFullPath(String userName, String fullPath);

    /**
     * The projection drops _id, so the returned entities carry no id; the WithId variant below
     * keeps it.
     */
    @Query(value = "{ 'userName': ?0, 'parentDirectory': ?1 }",
            fields = "{ 'name': 1, 'createdAt': 1, 'modifiedAt': 1, 'parentDirectory': 1, 'fullPath': 1, '_id': 0 }")
    List<DirectoryEntity> findAllByUserNameAndParentDirectory(String userName, String path);

    @Query(value = "{ 'userName': ?0, 'parentDirectory': ?1 }",
            fields = "{ 'name': 1, 'createdAt': 1, 'modifiedAt': 1, 'parentDirectory': 1, 'fullPath': 1, '_id': 1 }")
    List<DirectoryEntity> findByUserNameAndParentDirectoryWithId(String userName, String path);

    /**
     * Unlike the other projections, this one also reads size.
     */
    @Query(value = "{ 'userName': ?0 }",
            fields = "{ 'name': 1, 'createdAt': 1, 'modifiedAt': 1, 'size': 1, 'parentDirectory': 1," +
                    "'fullPath': 1, '_id': 0 }")
    List<DirectoryEntity> findAllByUserName(String userName);

    /**
     * The prefix is wrapped in Pattern.quote and anchored with '^', so regex characters in the
     * path match literally. With "/a/" this finds "/a/" and "/a/b/" but not "/ab/", while "/a"
     * would also catch "/ab/".
     */
    @Query("{ 'userName': ?0, 'fullPath': { $regex: ?#{'^' + T(java.util.regex.Pattern).quote([1])} } }")
    List<DirectoryEntity> findByUserNameAndFullPathStartedWith(String userName, String fullPath);

    /**
     * Derived query that does a case-insensitive substring match on name.
     */
    List<DirectoryEntity> findAllByUserNameAndNameContainsIgnoreCase(String userName, String name);

    /**
     * Uses the same anchored, quoted prefix as above, and removes and returns the matching
     * documents.
     */
    @DeleteQuery("{ 'userName': ?0, 'fullPath': { $regex: ?#{'^' + T(java.util.regex.Pattern).quote([1])} } }")
    List<DirectoryEntity> deleteAllByUserNameAndFullPathStartedWith(String userName, String fullPath);
}
