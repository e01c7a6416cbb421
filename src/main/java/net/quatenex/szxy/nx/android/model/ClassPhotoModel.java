/*
 * Offers class-photo storage operations through one process-wide instance. Every method forwards
 * directly to the adapter returned by DaoFactory.getClassPhotoDaoAdapter(), so the adapter decides
 * what the adds, lookups (by class, owner type, creation time or user) and deletes return. The
 * stored context is replaced whenever instance() receives a different one, and none of these
 * methods read it.
 */
package net.quatenex.szxy.nx.android.model;

import android.content.Context;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.LoginedUser;

public class ClassPhotoModel {
    /**
     * Created eagerly when the class loads, so instance() never returns null and all callers share
     * this object.
     */
    private static final ClassPhotoModel classPhotoModelInstance = new ClassPhotoModel();
    private Context context;

    public static ClassPhotoModel instance(Context context) {
        // The comparison is by reference; the last distinct context passed in applies to every
        // holder of the shared instance.
        if (classPhotoModelInstance.context != context) {
            classPhotoModelInstance.context = context;
        }
        return classPhotoModelInstance;
    }

    /**
     * The photos and the logged-in user are passed unchanged to the adapter's batch insert.
     */
    public void addBatchClassPhoto(List<ClassPhoto> photos, LoginedUser loginedUser) {
        DaoFactory.getClassPhotoDaoAdapter().addBatchClassPhoto(photos, loginedUser);
    }

    public void addClassPhoto(ClassPhoto photo) {
        DaoFactory.getClassPhotoDaoAdapter().addClassPhoto(photo);
    }

    /**
     * 根据classId获取班级照片
     *
     * @param classId
     * @return
     */
    public List<ClassPhoto> getClassPhotoByClassId(String classId) {
        // Returns whatever list the adapter produces, including its handling of an unknown
        // classId.
        return DaoFactory.getClassPhotoDaoAdapter().getClassPhotoByClassId(classId);
    }

    /**
     * 根据classId和照片类型获取班级照片
     *
     * @param classId
     * @param ownerType
     * @return
     */
    public List<ClassPhoto> getClassPhotoByClassIdAndOwnerType(String classId, int ownerType) {
        return DaoFactory.getClassPhotoDaoAdapter().getClassPhotoByClassIdAndOwnerType(classId, ownerType);
    }

    public List<ClassPhoto> getClassPhotoByCreationTime(Date creationTime) {
        return DaoFactory.getClassPhotoDaoAdapter().getClassPhotoByCreationTime(creationTime);
    }

    /**
     * 根据classId和userId获取班级照片
     *
     * @param classId
     * @param userId
     * @return
     */
    public List<ClassPhoto> getClassPhotoByUserId(String classId, String userId) {
        return DaoFactory.getClassPhotoDaoAdapter().getClassPhotoByUserId(classId, userId);
    }

    /**
     * 根据id删除班级照片
     *
     * @param id
     * @return
     */
    public boolean deleterClassPhoto(String id) {
        // The boolean result comes straight from the adapter's deleteClassPhoto.
        return DaoFactory.getClassPhotoDaoAdapter().deleteClassPhoto(id);
    }

    /**
     * 根据用户删除班级照片
     *
     * @param photo
     * @return
     */
    public boolean deleteClassPhotoByUserId(ClassPhoto photo) {
        return DaoFactory.getClassPhotoDaoAdapter().deleteClassPhotoByUserId(photo);
    }


    /**
     * 根据classId和照片类型删除班级照片
     *
     * @param classId
     * @param type
     * @param userId
     * @return
     */
    public boolean deleterClassPhotoByOwnerType(String classId, int type, String userId) {
        // Forwards to the adapter's deleteAllClassPhoto, so the scope of removal by class, owner
        // type and user id comes from that method.
        return DaoFactory.getClassPhotoDaoAdapter().deleteAllClassPhoto(classId, type, userId);
    }

}
