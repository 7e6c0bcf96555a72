package ru.evsaria.suppaperboy.repository;

import java.util.List;

import org.springframework.data.mongodb.repository.DeleteQuery;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.Query;

import ru.evsaria.suppaperboy.model.entity.FileEntity;

public interface FileRepository extends MongoRepository<FileEntity, String> {
    List<FileEntity> findAllByUserNameAndFullPath(String userId, String fullPath);

    List<FileEntity> deleteByUserNameAndFullPath(String userId, String fullPath);

    /**
     * Only name, createdAt and size are projected; _id is left out.
     */
    @Query(value = "{ 'userName': ?0, 'parentDirectory': ?1 }",
            fields = "{ 'name' : 1, 'createdAt': 1, 'size': 1, '_id': 0 }")
    List<FileEntity> findByUserNameAndParentDirectory(String userId, String path);

    @Query(value = "{ 'userName': ?0, 'parentDirectory': ?1 }",
            fields = "{ 'name': 1, 'createdAt': 1, 'size': 1, '_id': 1 }")
    List<FileEntity> findByUserNameAndParentDirectoryWithId(String userId, String path);

    @Query(value = "{ 'userName': ?0 }",
            fields = "{ 'name': 1, 'createdAt': 1, 'size': 1, 'parentDirectory': 1," +
                    "'fullPath': 1, 'pages': 1, '_id': 0 }")
    List<FileEntity> findAllByUserName(String userId);

    List<FileEntity> findByName(String name);

    /**
     * The quoted prefix matches literally, so regex characters in file names are not treated as
     * syntax.
     */
    @Query("{ 'userName': ?0, 'fullPath': { $regex: ?#{'^' + T(java.util.regex.Pattern).quote([1])} } }")
    List<FileEntity> findByUserNameAndFullPathStartedWith(String userId, String fullPath);

    List<FileEntity> findAllByUserNameAndNameContainsIgnoreCase(String userId, String name);

    /**
     * Deletes every file of the user whose fullPath starts with the given prefix.
     */
    @DeleteQuery("{ 'userName': ?0, 'fullPath': { $regex: ?#{'^' + T(java.util.regex.Pattern).quote([1])} } }")
    void deleteByUserNameAndFullPathStartedWith(String userId, String fullPath);
}
