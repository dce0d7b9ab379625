/*
 * Reads Linux /proc text files to report battery charge, total and free memory, CPU speed and
 * cache size. Each method opens its own file, scans for a labelled line and parses the number that
 * follows the label. The methods share no state and can be called in any order. A missing file, a
 * missing label or any exception yields -1, except a missing /proc/apm, which makes getEnergy
 * return 101.
 */
package lanbenor.util.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 *  Static methods to know system capabilities. It can tell how much energy
 *  is left in batteries, or size of the memory of the system.
 *
 */
public class SystemInfo
{
    public SystemInfo(){}

    /**
     *  Returns the amount of energy in batteries [0,100].
     */
    public static int getEnergy() {
        try{
            int energy;
            // The readers here are closed explicitly, on both the value return and the -1 return.
            File energyFile=new File("/proc/apm");
            if(energyFile.exists()){
                FileReader energyFileReader=new FileReader(energyFile);
                BufferedReader energyReader=new BufferedReader(energyFileReader);
                String energyLine=energyReader.readLine();
                boolean empty=true;
                // Blank lines are skipped and only the first non-blank line is examined; if it has
                // no percent sign, or no space before it, the loop ends and -1 is returned.
                while ((energyLine!=null) && (empty)){
                    if(energyLine.equals(""))
                        energyLine=energyReader.readLine();
                    else{
                        empty=false;
                        int index0;
                        int index1=energyLine.indexOf("%");
                        if(index1!=-1){
                            energyLine=energyLine.substring(0, index1);
                            index0=energyLine.lastIndexOf(" ");
                            if(index0!=-1){
                                String energyCapacity;
                                energyCapacity=energyLine.substring(index0+1, index1);
                                energyFileReader.close();
                                // A token that is not an integer throws NumberFormatException,
                                // which the catch turns into -1.
                                return new Integer(energyCapacity).intValue();
                            }//index0=-1
                        }else{
                            //index1=-1
                        }
                    }
                }
                energyFileReader.close();
                return -1;//empty
            }else{
                // No /proc/apm file: report a value outside [0,100]
                return 101;
            }
        }catch(Exception ex){
            System.out.println("Error at SystemInfo.getEnergy()");
            return -1;
        }
    }

    /**
     *  Returns the total amount of memory in the machine.
     */
    public static int getTotalMemory() {
        try{
            File memoryFile=new File("/proc/meminfo");
            if(memoryFile.exists()){
                // try-with-resources closes both readers on every return, including the early
                // returns inside the loop.
                try (FileReader memoryFileReader=new FileReader(memoryFile);
                BufferedReader memoryReader=new BufferedReader(memoryFileReader)) {
                String memoryLine;
                int index0, index1;
                // Every line is read, the first one too: MemTotal stands there. ready() would be
                // false before the first read of /proc/meminfo. No match gives -1.
                while ((memoryLine=memoryReader.readLine())!=null) {
                    memoryLine=memoryLine.toLowerCase();
                    if(memoryLine!=null){
                        if(!memoryLine.equals("")){
                            if(memoryLine.startsWith("memtotal:")){
                                // 0+9+1 is the length of memtotal: plus one, so parsing starts one
                                // character past the colon and trim removes the rest of the
                                // padding. Example: MemTotal:       16384256 kB gives 16384256, a
                                // count in kilobytes.
                                index0=0+9+1;
                                index1=memoryLine.indexOf("kb");
                                if(index1!=-1){
                                    String memorySize;
                                    memorySize=memoryLine.substring(index0, index1);
                                    memorySize=memorySize.trim();
                                    return new Integer(memorySize).intValue();
                                }else{
                                    return -1;
                                }
                            }
                        }
                    }else{
                        return -1;
                    }
                }
                return -1;
                }
            }else{
                return -1;
            }
        }catch(Exception ex){
            System.out.println("Error at SystemInfo.getTotalMemory()");
            return -1;
        }
    }

    /**
     *  Returns the amount of non-used memory in the machine.
     */
    public static int getFreeMemory() {
        try{
            File memoryFile=new File("/proc/meminfo");
            if(memoryFile.exists()){
                try (FileReader memoryFileReader=new FileReader(memoryFile);
                BufferedReader memoryReader=new BufferedReader(memoryFileReader)) {
                String memoryLine;
                int index0, index1;
                // The first line is discarded, and the loop continues only while ready() reports
                // more input; once ready() is false the method returns -1.
                memoryReader.readLine();
                while (memoryReader.ready()) {
                    memoryLine=memoryReader.readLine();
                    // If readLine returns null, toLowerCase throws and the outer catch returns -1.
                    memoryLine=memoryLine.toLowerCase();
                    if(memoryLine!=null){
                        if(!memoryLine.equals("")){
                            if(memoryLine.startsWith("memfree:")){
                                // Parsing starts at index 10, two characters past the colon of
                                // memfree:, and trim drops the remaining spaces. Example: MemFree:
                                // 812340 kB gives 812340.
                                index0=0+9+1;
                                index1=memoryLine.indexOf("kb");
                                if(index1!=-1){
                                    String memorySize;
                                    memorySize=memoryLine.substring(index0, index1);
                                    memorySize=memorySize.trim();
                                    return new Integer(memorySize).intValue();
                                }else{
                                    return -1;
                                }
                            }
                        }
                    }else{
                        return -1;
                    }
                }
                return -1;
                }
            }else{
                return -1;
            }
        }catch(Exception ex){
            System.out.println("Error at SystemInfo.getFreeMemory()");
            return -1;
        }
    }

    /**
     *  Returns the speed of the processor
     */
    public static int getCPUCapacity() {
        try{
            File cpuFile=new File("/proc/cpuinfo");
            if(cpuFile.exists()){
                try (FileReader cpuFileReader=new FileReader(cpuFile);
                BufferedReader cpuReader=new BufferedReader(cpuFileReader)) {
                String cpuLine;
                int index0;
                String cpuCapacity;
                // As with free memory, the first line is skipped and lines are read only while
                // ready() is true.
                cpuReader.readLine();
                while (cpuReader.ready()) {
                    cpuLine=cpuReader.readLine();
                    cpuLine=cpuLine.toLowerCase();
                    if(cpuLine!=null){
                        if(!cpuLine.equals("")){
                            // Whichever cpu mhz or bogomips line comes first is used. Example: cpu
                            // MHz : 2394.454 lowercases to match, the text after the colon trims
                            // to 2394.454, and Float.intValue truncates it to 2394.
                            if(cpuLine.startsWith("cpu mhz") || cpuLine.startsWith("bogomips")){
                                index0=cpuLine.indexOf(":");
                                if(index0!=-1){
                                    cpuCapacity=cpuLine.substring(index0+1);
                                    cpuCapacity=cpuCapacity.trim();
                                    // A value Float cannot parse throws, and the catch returns -1.
                                    return (new Float(cpuCapacity)).intValue();
                                }else{
                                    return -1;
                                }
                            }
                        }
                    }else{
                        return -1;
                    }
                }
                return -1;
                }
            }else{
                return -1;
            }
        }catch(Exception ex){
            System.out.println("Error at SystemInfo.getCPUCapacity()");
            return -1;
        }
    }

    /**
     *  Returns the cache's size of the processor.
     */
    public static int getCacheSize() {
        try{
            File cpuFile=new File("/proc/cpuinfo");
            if(cpuFile.exists()){
                try (FileReader cpuFileReader=new FileReader(cpuFile);
                BufferedReader cpuReader=new BufferedReader(cpuFileReader)) {
                String cpuLine;
                int index0, index1;
                String cpuCache;
                // As in getCPUCapacity, the first line is skipped and reading stops when ready()
                // is false.
                cpuReader.readLine();
                while (cpuReader.ready()) {
                    cpuLine=cpuReader.readLine();
                    cpuLine=cpuLine.toLowerCase();
                    if(cpuLine!=null){
                        if(!cpuLine.equals("")){
                            if(cpuLine.startsWith("cache size")){
                                index0=cpuLine.indexOf(":");
                                if(index0!=-1){
                                    // The number lies between the colon and kb. Example: cache
                                    // size : 6144 KB is lowercased so that kb matches, and 6144 is
                                    // returned; a missing colon or a missing kb gives -1.
                                    index1=cpuLine.indexOf("kb");
                                    if(index1!=-1){
                                        cpuCache=cpuLine.substring(index0+1, index1);
                                        cpuCache=cpuCache.trim();
                                        return (new Integer(cpuCache)).intValue();
                                    }else{
                                        return -1;
                                    }
                                }else{
                                    return -1;
                                }
                            }
                        }
                    }else{
                        return -1;
                    }
                }
                return -1;
                }
            }else{
                return -1;
            }
        }catch(Exception ex){
            System.out.println("Error at SystemInfo.getCacheSize()");
            return -1;
        }
    }
}
