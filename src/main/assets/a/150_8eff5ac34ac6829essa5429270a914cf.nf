{
 "categoryId": "150",
 "name": "Basic",
 "desc": "",
 "preview": "",
 "labelColor": "#FF8FBB",
 "total": "2",
 "productId": "",
 "unlockType": "0",
 "filterList": [
  {
   "filterId": "1",
   "name": "Warm",
   "url": "filter_warm.wf",
   "md5": "",
   "preview": "",
   "thumb": ""
  },
  {
   "filterId": "2",
   "name": "Dream",
   "url": "filter_dream.wf",
   "md5": "",
   "preview": "",
   "thumb": ""
  }
 ]
}