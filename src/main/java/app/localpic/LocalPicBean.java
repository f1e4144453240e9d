/*
 * A plain picture record holding an id, an image path, a thumbnail path, a flag and a type string.
 * Only some fields have accessors, and toString prints every field.
 */
package app.localpic;

public class LocalPicBean {
	public int imgId;
	public String imgPath;
	public String thumbnailsPath;
	public int flag; 
	public String type;
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
	
	@Override
	public String toString() {
		return "LocalPicBean [imgId=" + imgId + ", imgPath=" + imgPath
				+ ", thumbnailsPath=" + thumbnailsPath + ", flag=" + flag
				+ ", type=" + type + "]";
	}


	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	
}
