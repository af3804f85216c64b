/*
 * Lets callers describe a cloud storage upload, download or delete as a fluent chain, then hands
 * the collected settings to a concrete storage subclass. builder() yields an ActionBuilder, and
 * each of its methods creates a fresh action bound to this storage. Setters on the action fill
 * that action's own ActionParams, and execute() passes that params object to the matching abstract
 * method. Settings that are never set stay at their defaults, null or false for isSelect, and
 * nothing is checked before execute() forwards them.
 */
package com.tellelix.cos;

import com.tellelix.cos.listener.IMidDeleteCosListener;
import com.tellelix.cos.listener.IMidDownloadCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;

import java.util.List;
import java.util.Map;

/**
 * Subclasses implement upload, download and delete. These methods are package-private, so only
 * classes in com.tellelix.cos can override them. Callers reach them through builder().
 */
public abstract class MidBaseChannelCloudObjectStorage {

    /**
     * Final, so subclasses cannot change how actions are created; each call returns a new builder
     * that holds this storage.
     */
    public final ActionBuilder builder() {
        return new ActionBuilder(this);
    }

    /**
     * Receives the params filled by an UploadAction; which fields are read and how the listener is
     * called is left to the subclass.
     */
    abstract void upload(ActionParams actionParams);

    abstract void download(ActionParams actionParams);

    abstract void delete(ActionParams actionParams);


    /**
     * Works only as a factory and keeps no settings of its own, so every call to delete(),
     * download() or upload() starts from empty params.
     */
    public static final class ActionBuilder {

        private final MidBaseChannelCloudObjectStorage objectStorage;

        private ActionBuilder(MidBaseChannelCloudObjectStorage objectStorage) {
            this.objectStorage = objectStorage;
        }

        public DeleteAction delete() {
            return new DeleteAction(objectStorage);
        }

        public DownloadAction download() {
            return new DownloadAction(objectStorage);
        }

        public UploadAction upload() {
            return new UploadAction(objectStorage);
        }
    }

    public static final class DeleteAction extends Action<DeleteAction> {

        private final MidBaseChannelCloudObjectStorage objectStorage;

        private DeleteAction(MidBaseChannelCloudObjectStorage objectStorage) {
            this.objectStorage = objectStorage;
        }

        @Override
        public void execute() {
            // Passes the params object itself, so calling execute() again reuses the same values,
            // including any changed by setters in between.
            objectStorage.delete(P);
        }

        public DeleteAction setDeleteCosListener(IMidDeleteCosListener deleteCosListener) {
            P.deleteCosListener = deleteCosListener;
            return this;
        }

        public DeleteAction setExData(String exData) {
            P.exData = exData;
            return this;
        }

        public DeleteAction setObjectList(List<String> objectList) {
            P.objectList = objectList;
            return this;
        }
    }


    /**
     * Collects remote paths, a local target directory and a listener for a download; the array is
     * stored as given.
     */
    public static final class DownloadAction extends Action<DownloadAction> {

        private final MidBaseChannelCloudObjectStorage objectStorage;

        private DownloadAction(MidBaseChannelCloudObjectStorage objectStorage) {
            this.objectStorage = objectStorage;
        }

        @Override
        public void execute() {
            objectStorage.download(P);
        }

        public DownloadAction setCosPaths(String[] cosPaths) {
            P.cosPaths = cosPaths;
            return this;
        }

        public DownloadAction setDownloadCosListener(IMidDownloadCosListener downloadCosListener) {
            P.downloadCosListener = downloadCosListener;
            return this;
        }

        public DownloadAction setExData(String exData) {
            P.exData = exData;
            return this;
        }

        public DownloadAction setSavePathDir(String savePathDir) {
            P.savePathDir = savePathDir;
            return this;
        }
    }

    /**
     * Unlike the delete and download actions, this class is not final, but its private constructor
     * limits creation and extension to code inside MidBaseChannelCloudObjectStorage.
     */
    public static class UploadAction extends Action<UploadAction> {

        private final MidBaseChannelCloudObjectStorage objectStorage;

        private UploadAction(MidBaseChannelCloudObjectStorage objectStorage) {
            this.objectStorage = objectStorage;
        }

        @Override
        public void execute() {
            objectStorage.upload(P);
        }

        /**
         * Sets the flag and never clears it; without this call isSelect stays false.
         */
        public UploadAction isSelect() {
            P.isSelect = true;
            return this;
        }

        public UploadAction setBytesMap(Map<String, byte[]> bytesMap) {
            P.bytesMap = bytesMap;
            return this;
        }

        public UploadAction setExData(String exData) {
            P.exData = exData;
            return this;
        }

        public UploadAction setUploadCosListener(IMidUploadCosListener uploadCosListener) {
            P.uploadCosListener = uploadCosListener;
            return this;
        }
    }

    /**
     * The R type parameter lets the shared setters return the concrete action type, so chains such
     * as setBucket(...).setObjectList(...) keep the subclass methods available.
     */
    private static abstract class Action<R extends Action<R>> {

        /**
         * Created once per action, so two actions from the same builder never share settings.
         */
        final ActionParams P = new ActionParams();

        /**
         * The cast holds because each subclass passes itself as R.
         */
        private R self() {
            //noinspection unchecked
            return (R) this;
        }

        public final R setCloudType(String cloudType) {
            P.cloudType = cloudType;
            return self();
        }

        public final R setBucket(String bucket) {
            P.bucket = bucket;
            return self();
        }

        public final R setRegion(String region) {
            P.region = region;
            return self();
        }

        public abstract void execute();
    }


    /**
     * Package-private with package-private fields, so storage subclasses in this package can read
     * them directly.
     */
    static final class ActionParams {

        /** 是否选择了上传的目录 */
        boolean isSelect = false;

        /** 第三方云服务厂商 */
        String cloudType;
        /** 存储空间（Bucket） */
        String bucket;
        /** 存储地域（Region） */
        String region;
        /** 存储文件 */
        Map<String, byte[]> bytesMap;
        /** 要删除的文件（网络路径） */
        List<String> objectList;
        /** 要下载的文件（网络路径） */
        String[] cosPaths;
        /** 下载文件路径 */
        String savePathDir;
        /** 携带的参数 */
        String exData;

        IMidUploadCosListener uploadCosListener;
        IMidDownloadCosListener downloadCosListener;
        IMidDeleteCosListener deleteCosListener;

        /**
         * Private, so params are only created by Action instances.
         */
        private ActionParams() {
        }
    }
}
