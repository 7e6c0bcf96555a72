/*
 * Implements the custom fragment with MongoTemplate. It walks from a directory up through its
 * ancestors and sets the same modifiedAt on each of them.
 */
package ru.evsaria.suppaperboy.repository;

import lombok.RequiredArgsConstructor;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

import ru.evsaria.suppaperboy.model.entity.DirectoryEntity;

@RequiredArgsConstructor
public class CustomRepositoryImpl implements CustomRepository {
    private final MongoTemplate mongoTemplate;

    @Override
    public void updateModifiedAt(String userName, String path, String modifiedAt) {
        String subStr;
        // Обновляем дату изменения у каталога и всех его родителей вплоть до корня
        do {
            Query query = Query.query(Criteria.where("userName").is(userName))
                    .addCriteria(Criteria.where("fullPath").is(path));
            Update update = Update.update("modifiedAt", modifiedAt);
            // updateFirst changes at most one document per level, matched by both userName and the
            // exact fullPath.
            mongoTemplate.updateFirst(query, update, DirectoryEntity.class);

            // Paths are assumed to start and end with '/'. Example: "/a/b/" updates "/a/b/", is
            // trimmed to "/a/b", and is cut after its last '/' to give "/a/", which is then
            // updated. The next step yields "/" and the loop stops, so the "/" document itself is
            // never touched.
            subStr = path.substring(0, path.length() - 1);
            path = subStr.substring(0, subStr.lastIndexOf('/') + 1);
        } while (!path.equals("/"));
    }
}
