/*
 * Makes an HttpCookie storable with Java serialization by writing its fields one by one in
 * writeObject and rebuilding the cookie from them in readObject. The stream carries no field
 * names, so both methods must keep the same order and types; changing either side makes saved
 * cookies unreadable.
 */
package com.evvaro.trueshare.service.communicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * This class is used to persist an HttpCookie which by default is not Serializable.
 */
public class SICookie2 implements Serializable {
    /**
     * Kept fixed so that saved cookie streams still match this class after it is recompiled.
     */
    private static final long serialVersionUID = 2532101328282342578L;
    private HttpCookie cookie;
    
    public SICookie2(HttpCookie cookie) {
        this.cookie = cookie;
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        cookie = new HttpCookie(name, value);
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDiscard(in.readBoolean());
        cookie.setDomain((String) in.readObject());
        
        // maxAge is a long, so it must be read with readLong to match writeLong in writeObject.
        cookie.setMaxAge(in.readLong());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setSecure(in.readBoolean());  
        cookie.setVersion(in.readInt());
      }
    
    
    /**
     * Order written: name, value, comment, comment URL, discard, domain, max age, path, port list,
     * secure, version; readObject reads them back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeBoolean(cookie.getDiscard());
        
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeBoolean(cookie.getSecure());
        
        out.writeInt(cookie.getVersion());
    }
    
    public HttpCookie getCookie(){
        return cookie;
    }
}
