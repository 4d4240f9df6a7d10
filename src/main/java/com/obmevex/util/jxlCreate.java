/*
 * Writes body-temperature records as rows into a named sheet of temperature.xls at the external
 * storage root and reports whether the write finished. It first checks that external storage is
 * mounted, then either creates the workbook or copies the existing one into a writable workbook
 * over the same file. If a sheet with the given name exists, rows go after its current last row;
 * otherwise a new sheet is inserted first and filled from row 0. Each row holds name and day as
 * text, three numeric readings, then any temList entries from column 5 on.
 */
package com.obmevex.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.obmevex.bean.CMemberTemRecordDTO;
import com.obmevex.therm.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class jxlCreate {

	/**
	 * 把体温记录写入SD卡上的temperature.xls，已有同名sheet时追加到其末尾，否则新建sheet
	 */
	public boolean excelCreateData(Context context, String sheetName,ArrayList<CMemberTemRecordDTO> memberTemRecordDTOs) {

		// Stays false on the early return and on any exception; it becomes true only after the
		// workbook has been written and closed.
		boolean success = false;
		try {
			long start = System.currentTimeMillis();
			String status = Environment.getExternalStorageState();
			// Without mounted storage a toast is shown and nothing is written.
			if (! status.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, context.getString(R.string.common_phone_not_sd), Toast.LENGTH_LONG).show();
				return success;
			}
			WritableSheet sheet = null;
			WritableWorkbook wwb = null;
			String filename = Environment.getExternalStorageDirectory()+ "/temperature.xls";
			File file = new File(filename);
			if (! file.exists()) {
				// 打开文件        	   
				wwb = Workbook.createWorkbook(new File(filename));
			} else {
				// 先读后写的文件
				new FileInputStream(filename).close();
				Workbook readwb = Workbook.getWorkbook(file);
				// The writable copy takes over the sheets read from the existing file, so the
				// read-only workbook can be closed right after.
				wwb = Workbook.createWorkbook(new File(filename), readwb);
				readwb.close();
			}

		   String[] sheetNameArray=wwb.getSheetNames();
		   boolean sheetTag=false;
		   int sheetNum=-1;
		   // The loop does not break, so with repeated names the last matching index is used.
		   for (int i = 0; i < sheetNameArray.length; i++) {
			   if(sheetName.equals(sheetNameArray[i])){
				   sheetNum=i;
				   sheetTag=true;
			   }
				
		}

			if (sheetTag) {
				sheet = wwb.getSheet(sheetNameArray[sheetNum]);
		     	// getRows is the count of rows in use, so appending starts there: with 4 rows and
		     	// 2 records, records 0 and 1 land on rows 4 and 5 through k-rows.
		     	int rows = sheet.getRows(); 
			    for (int k = rows ; k < memberTemRecordDTOs.size()+rows; k++) {
					Label labelName = new Label(0, k, memberTemRecordDTOs.get(k-rows).getMemberName());
					sheet.addCell(labelName);

					Label labelDat = new Label(1, k,memberTemRecordDTOs.get(k-rows).getDay());
					sheet.addCell(labelDat);

					Number numberFirst = new Number(2, k,memberTemRecordDTOs.get(k-rows).getFirstTem());
					sheet.addCell(numberFirst);

					Number numberSecond = new Number(3, k,memberTemRecordDTOs.get(k-rows).getSecondTem());
					sheet.addCell(numberSecond);

					Number numberThird = new Number(4, k,memberTemRecordDTOs.get(k-rows).getThirdTem());
					sheet.addCell(numberThird);
					if(memberTemRecordDTOs.get(k-rows).getTemList()!=null&&memberTemRecordDTOs.get(k-rows).getTemList().size()>0){
						for (int i = 5; i < memberTemRecordDTOs.get(k-rows).getTemList().size()+5 ; i++) {
							// Each temList element is read as a String. Any other type throws, and
							// the method returns false.
							Label label = new Label(i, k, memberTemRecordDTOs.get(k-rows).getTemList().get(i-5));
							sheet.addCell(label);
						}
					}
					
				}
				wwb.write();
				wwb.close();
			

			} else {
				// Index 0 puts the new sheet before any existing ones.
				sheet = wwb.createSheet(sheetName, 0);
				for (int k = 0; k < memberTemRecordDTOs.size();k++) {
					Label labelName = new Label(0, k,
							memberTemRecordDTOs.get(k).getMemberName());
					sheet.addCell(labelName);

					Label labelDat = new Label(1, k,
							memberTemRecordDTOs.get(k).getDay());
					sheet.addCell(labelDat);

					Number numberFirst = new Number(2, k,
							memberTemRecordDTOs.get(k).getFirstTem());
					sheet.addCell(numberFirst);

					Number numberSecond = new Number(3, k,
							memberTemRecordDTOs.get(k).getSecondTem());
					sheet.addCell(numberSecond);

					Number numberThird = new Number(4, k,
							memberTemRecordDTOs.get(k).getThirdTem());
					sheet.addCell(numberThird);
					if(memberTemRecordDTOs.get(k).getTemList()!=null&&memberTemRecordDTOs.get(k).getTemList().size()>0){
						for (int i = 5; i < memberTemRecordDTOs.get(k).getTemList().size()+5; i++) {
							Label label = new Label(i, k, memberTemRecordDTOs.get(k).getTemList().get(i-5));
							sheet.addCell(label);
						}
					}
					
				}

				wwb.write();
				wwb.close();
				long end = System.currentTimeMillis();

				// Elapsed time is printed in whole seconds after integer division.
				System.out.println("----完成该操作共用的时间是:"	+ (end - start) / 1000);
			}
			success = true;
		} catch (Exception e) {
			System.out.println("---出现异常---");
			e.printStackTrace();
			success = false;
		}
		return success;
	}
}
