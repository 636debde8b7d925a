/*
 * Spells an int in Urdu words by recursion. Values below 20 come from units, below 100 from tens
 * plus units, and larger values are built from hundreds and then groups of 1000, 100000 and
 * 10000000, each followed by its scale word.
 */
package com.briverio.esalesanalyst.helper;

public class NumConversionUrdu {

    /**
     * Indexed by value. Entry 0 is empty, so round numbers such as 20 or 300 add no trailing word.
     */
    String [] units={""
    ,"  ایک ","   دو","تین   ","چار  ","پانچ   ","چھ   ","سات   ","   آٹھ","نو   ","دس   ","گیارہ   ","بارہ   ","تیرا   ","چودا   ","پندرہ   ","سولہ   ","سترا   ","اٹھارا   ","انیس   "};

     String [] tens={"","","بیس   ","تیس   ","چالیس   ","پچاس   ","ساٹھ   ","ستر   ","اسی   ","نوے   "};

    public String convert(int number){
        if (number< 0){
            return "Minus " + convert(-number);
        }
        if (number< 20){
            return units[number];
        }
        // 45 gives tens[4], a space, then units[5]. 40 gives tens[4] alone.
        if (number<100){
        return  tens[number/10] + ((number%10 != 0) ? " " : "") + units[number%10];
        }
        if (number<1000){
        return  units[number/100] + " سو   " + ((number%100 !=0 ) ? " " : "") + convert(number%100);
        }
        if(number < 100000){
            return convert(number/1000) + " ہزار   " + ((number %10000 != 0) ? " " : "") + convert(number %1000);
        }
        if(number < 10000000){
            return convert(number/100000) + " لاکھ   " + ((number % 100000 != 0) ? " " : "") + convert(number % 100000);
        }
         return convert(number/10000000)+ " کروڑ   "+((number % 10000000 != 0) ? " " : "") + convert(number % 10000000);
    }

}
