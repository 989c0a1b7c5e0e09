/*
 * Turns numeric oil codes into display names. Diesel and gasoline codes are spelled out from their
 * hex digits, and other codes are looked up in a static table loaded from a text file.
 * loadOilNames fills the table and getOilName reads it, returning an empty string when nothing
 * matches.
 */
package cn.solvanex.dispensersdk;

import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 油号管理器，一般不用更改
 *
 */
public class OilNameManger {
	private static SparseArray<String> OilNames = new SparseArray<>();
	
	public static String getOilName(int oilCode){
		int temp = 0;
		int code = 0;
		String oilName = "";
		// Codes up to 0xff are used directly as table keys. Larger codes have each hex digit read
		// as a decimal digit.
		if (oilCode > 0xff) {
			int hOilCode = oilCode & 0xf000;
			switch (hOilCode) {
			case 0x7000: // 柴油，如0x7098 +98#柴油
				temp = oilCode & 0xf00;
				// The two low digits give the grade, and the third digit gives the sign: 0x7110
				// gives 10 with a minus sign, so "-10#柴油".
				code += (oilCode >> 4) & 0xf;
				code *= 10;
				code += (oilCode) & 0xf;
				switch (temp) {
				case 0: // 0x7098 +98#柴油
					oilName = "+";
					oilName += code;
					oilName += "#柴油";
					break;
				case 0x100: // 0x7110 -10#柴油
					oilName = "-";
					oilName += code;
					oilName += "#柴油";
					break;
				default:
					// Any other third digit is read as three digits after subtracting 0x7200, so
					// 0x7235 gives 35.
					oilCode = oilCode - 0x7200;
					code = (oilCode >> 8) & 0xf;
					code *= 10;
					code += (oilCode >> 4) & 0xf;
					code *= 10;
					code += (oilCode) & 0xf;
					oilName += code;
					oilName += "#柴油";
					break;
				}
				return oilName;
			case 0x8000: // 0x8123 123#汽油
				code = (oilCode >> 8) & 0xf;
				code *= 10;
				code += (oilCode >> 4) & 0xf;
				code *= 10;
				code += (oilCode) & 0xf;
				oilName += code;
				oilName += "#汽油";
				return oilName;
			default:
				// The four hex digits become a decimal key, so 0x1111 looks up 1111.
				for (int j = 0; j < 4; j++) {
					temp *= 10;
					temp += ((oilCode >> (4 * (3 - j))) & 0xf);
				}
				break;
			}
		} else {
			temp = oilCode;
		}
		if (OilNames.indexOfKey(temp) >= 0) {
			oilName = OilNames.get(temp);
		}
		return oilName;
	}
	
	/**
	 * 从指定的文件中加载油号
	 * @param oilNameFile 油号文件路径
	 * 样本：1111=汽油
	      1112=柴油
	      2222=V路航760H汽油
	      2223=V路航780H柴油
	 */
	public static void loadOilNames(String oilNameFile){
		File file = new File(oilNameFile);
		// A missing file returns before clearing, so the names already loaded stay in place.
		if(file.exists() == false) return;
        OilNames.clear();
		// The reader is closed by the try, also when a read fails.
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), "gbk");
			 BufferedReader br = new BufferedReader(in)) {
			String data = br.readLine();

			while (data != null) {
				  // Lines without "=" are skipped, and only the text before the first "=" and
				  // between the first and second "=" is used.
				  String[] tmp = data.split("=");  
				  if (tmp.length > 1) {
					  try {
						// A key that is not an integer is skipped silently, and a repeated key
						// keeps the later line's name.
						OilNames.put(Integer.parseInt(tmp[0]), tmp[1]);
					  } catch (Exception e) {
						
					}			   
				 }
				 data = br.readLine(); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
