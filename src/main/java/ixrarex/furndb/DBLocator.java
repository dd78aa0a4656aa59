package ixrarex.furndb;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetKey;
import com.jme3.asset.AssetLocator;
import com.jme3.asset.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DBLocator implements AssetLocator{

    @Override
    public void setRootPath(String rootPath) {
        //Doesnt use this value
    }

    @Override
    public AssetInfo locate(AssetManager manager, AssetKey key) {
        if (key.getName().startsWith("db://")){
            return new AssetInfoDB(manager, key);
        }
        return null;
    }

    private static class AssetInfoDB extends AssetInfo{
        public AssetInfoDB(AssetManager manager, AssetKey<?> key) {
            super(manager, key);
        }

        @Override
        public InputStream openStream() {
            // The PNG bytes stored under this key's id
            return new ByteArrayInputStream(FurnDBManager.getInstance().getTextureData(getKey().getName()).getBytes());
        }

    }
}
